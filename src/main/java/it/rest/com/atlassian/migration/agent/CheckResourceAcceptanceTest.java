/*
 * Runs the pre-migration checks for a plan covering a cloud site, one space and the users, waits
 * for them to finish and asserts which check types ran. Fixtures create a user, a space that
 * grants that user regular permissions, and a cloud site with a random id. canExecuteChecks sends
 * the plan through CheckRestComponent, and waitExecutionToFinish polls the execution status until
 * no check is RUNNING.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.cmpt.check.dto.CheckResultDto;
import com.atlassian.cmpt.check.dto.ChecksResultDto;
import com.atlassian.cmpt.check.dto.Status;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;

import it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture;
import it.rest.com.atlassian.migration.agent.model.Plan;
import it.rest.com.atlassian.migration.agent.rest.CheckRestComponent;

import java.util.UUID;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.awaitility.Duration.FIVE_SECONDS;
import static org.awaitility.Duration.ONE_MINUTE;

@RunWith(MigrationRestTestRunner.class)
public class CheckResourceAcceptanceTest {
    @Fixture private static UserFixture userFixture = UserFixture.userFixture().build();
    @Fixture private static SpaceFixture spaceFixture = SpaceFixture.spaceFixture().permission(userFixture, SpacePermission.REGULAR_PERMISSIONS).build();
    @Fixture private static final CloudSiteFixture siteFixture =  CloudSiteFixture.cloudSiteFixture().id(UUID.randomUUID().toString()).token("test token").url("http://cloud.example").build();

    @Inject private static ConfluenceRestClient restClient;
    private CheckRestComponent checkRestComponent;

    @Before
    public void setup() {
        checkRestComponent = new CheckRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canExecuteChecks() {
        // One random UUID serves as plan id, plan name and execution id, so the status lookup
        // below finds this run.
        String executionId = UUID.randomUUID().toString();
        Plan plan = new Plan();
        plan.setId(executionId);
        plan.setName(executionId);
        plan.setSite(siteFixture);
        plan.addSpace(spaceFixture);
        plan.addUsers();

        checkRestComponent.executeChecks(executionId, plan);

        waitExecutionToFinish(executionId);
        ChecksResultDto status = checkRestComponent.getExecutionStatus(executionId);

        // containsExactlyInAnyOrder fails if any of these six check types is missing, extra or
        // repeated.
        assertThat(status.getChecks()).extracting(CheckResultDto::getCheckType).containsExactlyInAnyOrder(
                "AppOutdated", "GroupNamesConflict", "InvalidEmails", "SharedEmails", "SpaceAnonymousPermissions", "SpaceKeysConflict");
    }

    private void waitExecutionToFinish(String executionId) {
        // Polls every five seconds for at most one minute and fails the test with this message on
        // timeout. An exception while fetching status counts as not finished, so a status that is
        // not yet available just causes another poll. An empty checks list satisfies allMatch and
        // ends the wait at once.
        await(String.format("Waiting execution %s to finish", executionId)).atMost(ONE_MINUTE).pollInterval(FIVE_SECONDS).until(() -> {
            try {
                return checkRestComponent.getExecutionStatus(executionId).getChecks().stream()
                        .allMatch(ch -> ch.getStatus() != Status.RUNNING);
            } catch (Exception ex) {
                return false;
            }
        });
    }
}

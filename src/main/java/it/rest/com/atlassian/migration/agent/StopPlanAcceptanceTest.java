/*
 * Acceptance test that starts a migration plan and stops it, then checks that the plan and its
 * task end in the STOPPED state. Fixtures create a user, one space with a page and a 100-byte
 * random attachment, and a cloud site with a random id. getPlan turns the space and site into a
 * new plan through PlanRestComponent. One test stops the plan right after starting it and checks
 * the media service rule holds no files. The other waits five seconds before stopping. Both then
 * call checkProgress, which blocks until the plan completes and asserts 0% completion with no
 * message at plan and task level.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.fixtures.AttachmentFixture;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.util.test.annotations.ExportedTestClass;

import it.rest.com.atlassian.migration.agent.asserts.ProgressAssert;
import it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture;
import it.rest.com.atlassian.migration.agent.model.Plan;
import it.rest.com.atlassian.migration.agent.model.Progress;
import it.rest.com.atlassian.migration.agent.rest.PlanRestComponent;
import it.rest.com.atlassian.migration.agent.rule.MediaServiceRule;
import it.rest.com.atlassian.migration.agent.rule.MigrationServiceRule;

import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.RandomUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
@ExportedTestClass
public class StopPlanAcceptanceTest {

    /**
     * Static initializers run in textual order, so userFixture must stay above space1Fixture;
     * getSpaceFixture reads it and would see null otherwise.
     */
    @Fixture
    private static final UserFixture userFixture = UserFixture
            .userFixture()
            .build();

    @Fixture
    private static final SpaceFixture space1Fixture = getSpaceFixture();

    @Fixture
    private static final PageFixture pageFixture = PageFixture
            .pageFixture()
            .author(userFixture)
            .space(space1Fixture)
            .content("A test page")
            .title("Test page")
            .build();

    /**
     * A plain static array made once at class load and shared by the attachment fixture.
     */
    private static final byte[] attachment1Data = RandomUtils.nextBytes(100);

    @Fixture
    private static final AttachmentFixture attachment1Fixture = AttachmentFixture
            .attachmentFixture()
            .parent(pageFixture)
            .title("Test attachment")
            .uploader(userFixture)
            .bytes(attachment1Data)
            .build();

    /**
     * The random id gives each class load a different site id.
     */
    @Fixture
    private static final CloudSiteFixture siteFixture = CloudSiteFixture
            .cloudSiteFixture()
            .id(UUID.randomUUID().toString())
            .token("test token")
            .url("http://test.example")
            .build();

    @Inject
    private static ConfluenceRestClient restClient;

    @Rule
    public final MediaServiceRule mediaServiceRule = new MediaServiceRule();

    @Rule
    public final MigrationServiceRule migrationServiceRule = new MigrationServiceRule();

    private PlanRestComponent planRestComponent;

    @Before
    public void setup(){
        planRestComponent = new PlanRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canStopImmediately() {
        // Stop follows start with no pause, so the test also expects that no file reached the
        // media service.
        String planId = getPlan();
        planRestComponent.startPlan(planId);
        planRestComponent.stopPlan(planId);

        waitTime();
        checkProgress(planId);
        assertThat(mediaServiceRule.getFilesCount()).isEqualTo(0);
    }

    @Test
    public void canStopStartedPlan() {
        String planId = getPlan();
        planRestComponent.startPlan(planId);
        // The five-second pause lets the plan run before the stop is sent, yet the checks still
        // expect 0% completion.
        waitTime();
        planRestComponent.stopPlan(planId);

        checkProgress(planId);
    }

    /**
     * On interrupt the sleep ends early and the interrupt flag is set again, so the runner can
     * still see that the thread was interrupted.
     */
    private void waitTime() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Static so it can be called from the static initializer of space1Fixture.
     */
    private static SpaceFixture getSpaceFixture() {
        return SpaceFixture
                .spaceFixture()
                .permission(userFixture, SpacePermission.REGULAR_PERMISSIONS)
                .build();
    }

    /**
     * Each call adds a new plan holding only space1Fixture and returns the id that addPlan gives
     * back.
     */
    private String getPlan() {
        Plan plan = new Plan();
        plan.setName("Ok Plan");
        plan.setSite(siteFixture);
        plan.addSpace(space1Fixture);
        return planRestComponent.addPlan(plan);
    }

    private void checkProgress(String planId) {
        // Make sure the plan is finished and stopped
        Progress progress = planRestComponent.waitUntilPlanCompleted(planId);
        ProgressAssert
            .assertProgress(progress)
            .hasStatus(Progress.Status.STOPPED)
            .hasCompletionPercent(0)
            .hasNoMessage();

        // The plan is fetched again after completion so its tasks can be checked; the single space
        // leads to exactly one expected task.
        Plan completedPlan = planRestComponent.getPlan(planId);
        assertThat(completedPlan.getTasks())
            .hasSize(1)
            .allSatisfy(task -> {
                ProgressAssert.assertProgress(task.getProgress())
                    .hasStatus(Progress.Status.STOPPED)
                    .hasCompletionPercent(0)
                    .hasNoMessage();
            });
    }
}

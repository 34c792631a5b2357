/*
 * Acceptance test for the user base scan. It creates four users over the RPC admin session: two
 * with email addresses like invalid@inv and two sharing one address. It then sets the
 * invalid-email and duplicate-email strategies through EmailRestComponent, submits a scan, and
 * reads the finished summary through UserBaseScanRestComponent. The summary must report the
 * counts, FINISHED status, a scan id, start and finish times, and the same strategies that were
 * set. The users are removed in a finally block because their usernames are fixed, and leftovers
 * would break user creation on the next run.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.migration.agent.dto.DuplicateEmailsConfigDto;
import com.atlassian.migration.agent.dto.DuplicateEmailsStrategy;
import com.atlassian.migration.agent.dto.InvalidEmailsConfigDto;
import com.atlassian.migration.agent.dto.InvalidEmailsStrategy;
import com.atlassian.migration.agent.entity.ScanStatus;

import it.rest.com.atlassian.migration.agent.model.ScanSummary;
import it.rest.com.atlassian.migration.agent.rest.EmailRestComponent;
import it.rest.com.atlassian.migration.agent.rest.UserBaseScanRestComponent;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class UserBaseScanAcceptanceTest {

    /**
     * Shared static configs; the summary must report these same strategies back.
     */
    private static final InvalidEmailsConfigDto invalidEmailsConfig = new InvalidEmailsConfigDto(InvalidEmailsStrategy.TOMBSTONE_ALL);

    private static final DuplicateEmailsConfigDto duplicateEmailsConfig = new DuplicateEmailsConfigDto(DuplicateEmailsStrategy.MERGE_ALL);

    private static final String INVALID_USER = "invaliduser";

    private static final String INVALID_USER_2 = "invaliduser2";

    private static final String DUPLICATE = "duplicate";

    private static final String DUPLICATE_2 = "duplicate2";

    /**
     * Both clients are static and injected by the runner; REST drives the migration endpoints and
     * RPC manages users.
     */
    @Inject
    private static ConfluenceRestClient restClient;

    @Inject
    private static ConfluenceRpcClient confluenceRpcClient;

    private UserBaseScanRestComponent userBaseScanRestComponent;

    private EmailRestComponent emailRestComponent;

    /**
     * Builds both components from admin sessions before each test.
     */
    @Before
    public void setUp() {
        userBaseScanRestComponent = new UserBaseScanRestComponent(restClient.getAdminSession());
        emailRestComponent = new EmailRestComponent(restClient.getAdminSession());
    }

    @Test()
    public void canPerformScanAndGetSummary() {
        // Add users with invalid emails and users sharing an email
        try {
            // The second argument is the username that the finally block later passes to
            // removeUser.
            confluenceRpcClient.getAdminSession().getUserComponent().createUser(
                    new UserWithDetails(null, INVALID_USER, "inv", "Invalid User", "invalid@inv")
            );
            confluenceRpcClient.getAdminSession().getUserComponent().createUser(
                    new UserWithDetails(null, INVALID_USER_2, "inv2", "Invalid User 2", "invalid2@inv")
            );

            confluenceRpcClient.getAdminSession().getUserComponent().createUser(
                    new UserWithDetails(null, DUPLICATE, "dup", "Duplicate User", "duplicate@dummy.com")
            );

            // Same address as DUPLICATE, so one shared address yields two duplicated users and the
            // expected count is 2.
            confluenceRpcClient.getAdminSession().getUserComponent().createUser(
                    new UserWithDetails(null, DUPLICATE_2, "dup2", "Duplicate User 2", "duplicate@dummy.com")
            );

            // Both configs are set before the scan is submitted so the summary can report them.
            emailRestComponent.setInvalidEmailsConfig(invalidEmailsConfig);
            emailRestComponent.setDuplicateEmailsConfig(duplicateEmailsConfig);

            userBaseScanRestComponent.submitScan();

            // The status is asserted to be FINISHED, so the summary read here must come from a
            // completed scan.
            ScanSummary summary = userBaseScanRestComponent.getFinishedSummary();

            // These are exact counts, so the test only passes if no other user on the instance has
            // an invalid or shared email.
            assertThat(summary.duplicatedUsersCount).isEqualTo(2L);
            assertThat(summary.invalidUsersCount).isEqualTo(2L);
            assertThat(summary.status).isEqualTo(ScanStatus.FINISHED);
            assertThat(summary.scanId).isNotBlank();
            assertThat(summary.invalidEmailsConfig.getActionOnMigration()).isEqualTo(InvalidEmailsStrategy.TOMBSTONE_ALL);
            assertThat(summary.duplicatedEmailsConfig.getActionOnMigration()).isEqualTo(DuplicateEmailsStrategy.MERGE_ALL);
            assertThat(summary.scanId).isNotBlank();
            assertThat(summary.startedAt).isNotNull();
            assertThat(summary.finishedAt).isNotNull();
        } finally {
            // Always remove users
            confluenceRpcClient.getAdminSession().getUserComponent().removeUser(INVALID_USER);
            // Each removal runs even when an assertion above fails.
            confluenceRpcClient.getAdminSession().getUserComponent().removeUser(INVALID_USER_2);
            confluenceRpcClient.getAdminSession().getUserComponent().removeUser(DUPLICATE);
            confluenceRpcClient.getAdminSession().getUserComponent().removeUser(DUPLICATE_2);
        }

    }

}

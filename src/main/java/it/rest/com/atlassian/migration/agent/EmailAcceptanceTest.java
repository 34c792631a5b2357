/*
 * Acceptance tests that create four Confluence users, run a user-base scan over REST, and read the
 * scan's invalid-email or duplicate-email list in two pages of two entries. The static REST and
 * RPC clients are injected and shared by both tests. The per-test REST components are rebuilt in
 * setUp, where the email strategies are also sent before any test runs. Each test must create its
 * users before submitting the scan, and then fetch pages by the scan id it got back. Each test
 * removes its own users in a finally block.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.migration.agent.dto.DuplicateEmailsConfigDto;
import com.atlassian.migration.agent.dto.DuplicateEmailsStrategy;
import com.atlassian.migration.agent.dto.InvalidEmailsConfigDto;
import com.atlassian.migration.agent.dto.InvalidEmailsStrategy;
import com.atlassian.migration.agent.service.email.ActionOnMigration;

import it.rest.com.atlassian.migration.agent.model.IncorrectEmail;
import it.rest.com.atlassian.migration.agent.model.IncorrectEmailResponse;
import it.rest.com.atlassian.migration.agent.model.ScanSummary;
import it.rest.com.atlassian.migration.agent.rest.EmailRestComponent;
import it.rest.com.atlassian.migration.agent.rest.UserBaseScanRestComponent;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class EmailAcceptanceTest {

    /**
     * With this strategy, shouldFetchInvalidUsers expects every listed invalid email to carry
     * ActionOnMigration.TOMBSTONE.
     */
    private final static InvalidEmailsConfigDto invalidEmailsConfig = new InvalidEmailsConfigDto(InvalidEmailsStrategy.TOMBSTONE_ALL);
    /**
     * With this strategy, shouldFetchDuplicateUsers expects every listed duplicate email to carry
     * ActionOnMigration.MERGE.
     */
    private final static DuplicateEmailsConfigDto duplicateEmailsConfig = new DuplicateEmailsConfigDto(DuplicateEmailsStrategy.MERGE_ALL);

    /**
     * Static so one injected client serves every test in the class; setUp reads its admin session.
     */
    @Inject
    private static ConfluenceRestClient restClient;

    @Inject
    private static ConfluenceRpcClient confluenceRpcClient;

    /**
     * Recreated before each test so no component state carries over between tests.
     */
    private UserBaseScanRestComponent userBaseScanRestComponent;
    private EmailRestComponent emailRestComponent;

    @Before
    public void setUp() {
        // Both components act as the admin user, which the scan and email endpoints are called
        // with.
        this.emailRestComponent = new EmailRestComponent(restClient.getAdminSession());
        this.userBaseScanRestComponent = new UserBaseScanRestComponent(restClient.getAdminSession());
        // Both strategies are applied before either test submits a scan or fetches a page, so the
        // actions asserted later follow from them.
        this.emailRestComponent.setInvalidEmailsConfig(invalidEmailsConfig);
        this.emailRestComponent.setDuplicateEmailsConfig(duplicateEmailsConfig);
    }

    @Test
    public void shouldFetchInvalidUsers() {
        try {
            // given
            for (int i = 1; i <= 4; i++) {
                // Loop runs for i = 1..4, giving users invalid1..invalid4 with addresses
                // invalid@inv1..invalid@inv4; the test expects all four in the invalid list.
                UserWithDetails user = new UserWithDetails(null, "invalid" + i, "inv" + i, "Invalid User" + i, "invalid@inv" + i);
                confluenceRpcClient.getAdminSession().getUserComponent().createUser(user);
            }
            // The scan is submitted only after all four users exist, so they are part of the
            // scanned user base.
            userBaseScanRestComponent.submitScan();
            ScanSummary summary = userBaseScanRestComponent.getFinishedSummary();
            // Every later fetch is keyed by this id, tying the pages to this scan run.
            String scanId = summary.scanId;

            // when
            IncorrectEmailResponse incorrectEmailResponsePage1 = emailRestComponent.fetchInvalidEmails(scanId, "1", "2");
            // Page and page size go as strings; with four entries and two per page, page "2" is
            // the last full page.
            IncorrectEmailResponse incorrectEmailResponsePage2 = emailRestComponent.fetchInvalidEmails(scanId, "2", "2");

            // then
            assertThat(incorrectEmailResponsePage1.getPage()).isEqualTo(1);
            assertResponse(scanId, incorrectEmailResponsePage1);
            // Each entry on page one must be tombstoned and have its identifying fields filled.
            incorrectEmailResponsePage1.getData().forEach(email -> {
                assertThat(email.actionOnMigration).isEqualTo(ActionOnMigration.TOMBSTONE);
                assertEmail(email);
            });

            assertThat(incorrectEmailResponsePage2.getPage()).isEqualTo(2);
            assertResponse(scanId, incorrectEmailResponsePage2);
            incorrectEmailResponsePage2.getData().forEach(email -> {
                assertThat(email.actionOnMigration).isEqualTo(ActionOnMigration.TOMBSTONE);
                assertEmail(email);
            });
        } finally {
            // cleanup
            for (int i = 1; i <= 4; i++) {
                // Runs even when an assertion fails, so these users do not remain for later scans
                // in other tests.
                confluenceRpcClient.getAdminSession().getUserComponent().removeUser("invalid" + i);
            }
        }
    }

    @Test
    public void shouldFetchDuplicateUsers() {
        try {
            // given
            for (int i = 2; i <= 4; i += 2) {
                // Creating duplicate Users
                UserWithDetails user1 = new UserWithDetails(null, "duplicate" + (i - 1), "dup" + (i - 1), "Duplicate User" + (i - 1), "duplicate" + i + "@dummy.com");
                confluenceRpcClient.getAdminSession().getUserComponent().createUser(user1);
                UserWithDetails user2 = new UserWithDetails(null, "duplicate" + i, "dup" + i, "Duplicate User" + i, "duplicate" + i + "@dummy.com");
                confluenceRpcClient.getAdminSession().getUserComponent().createUser(user2);
            }
            userBaseScanRestComponent.submitScan();
            ScanSummary summary = userBaseScanRestComponent.getFinishedSummary();
            // Fetches below must use this scan's id so they see the two pairs just created.
            String scanId = summary.scanId;

            // when
            IncorrectEmailResponse incorrectEmailResponsePage1 = emailRestComponent.fetchDuplicateEmails(scanId, "1", "2");
            // Four duplicate entries at two per page give exactly two pages, matching
            // assertResponse.
            IncorrectEmailResponse incorrectEmailResponsePage2 = emailRestComponent.fetchDuplicateEmails(scanId, "2", "2");

            // then
            assertThat(incorrectEmailResponsePage1.getPage()).isEqualTo(1);
            assertResponse(scanId, incorrectEmailResponsePage1);
            incorrectEmailResponsePage1.getData().forEach(email -> {
                // Under MERGE_ALL each duplicate entry is expected to be merged rather than
                // tombstoned.
                assertThat(email.actionOnMigration).isEqualTo(ActionOnMigration.MERGE);
                assertEmail(email);
            });

            assertThat(incorrectEmailResponsePage2.getPage()).isEqualTo(2);
            assertResponse(scanId, incorrectEmailResponsePage2);
            incorrectEmailResponsePage2.getData().forEach(email -> {
                assertThat(email.actionOnMigration).isEqualTo(ActionOnMigration.MERGE);
                assertEmail(email);
            });
        } finally {
            // cleanup
            for (int i = 1; i <= 4; i++) {
                // Loop covers 1..4, removing both members of both pairs whatever the test outcome.
                confluenceRpcClient.getAdminSession().getUserComponent().removeUser("duplicate" + i);
            }
        }
    }

    /**
     * Email and user name must be non-blank, but directoryName is only required to be non-null, so
     * an empty string passes.
     */
    private static void assertEmail(IncorrectEmail email) {
        assertThat(email.currentEmail).isNotBlank();
        assertThat(email.userName).isNotBlank();
        assertThat(email.directoryName).isNotNull();
    }

    /**
     * Both tests create four users, so each page must report total 4, page size 2, two entries and
     * 2 pages (4 / 2), all under the same scan id.
     */
    private static void assertResponse(String scanId, IncorrectEmailResponse incorrectEmailResponsePage) {
        assertThat(incorrectEmailResponsePage.getPagesCount()).isEqualTo(2L);
        assertThat(incorrectEmailResponsePage.getScanId()).isEqualTo(scanId);
        assertThat(incorrectEmailResponsePage.getPerPage()).isEqualTo(2);
        assertThat(incorrectEmailResponsePage.getData().size()).isEqualTo(2);
        assertThat(incorrectEmailResponsePage.getTotalCount()).isEqualTo(4L);
    }
}

/*
 * End-to-end migration tests, skipped with @Ignore, that build a plan targeting a cloud site
 * fixture, start it, wait for completion and check progress on the plan and its single task.
 * canMigrate migrates the space holding a page and a random attachment, then looks up the uploaded
 * file in the media service rule by ETag. willFailIfImportFailed tells the migration service rule
 * to fail the import before starting, then expects a failed status at 80 percent. Static fixtures
 * depend on one another, user first, then spaces, page and attachment, and each test uses its own
 * space.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.test.environment.TestEnvironmentRule;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.fixtures.AttachmentFixture;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;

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
import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;

import static it.rest.com.atlassian.migration.agent.asserts.ProgressAssert.assertProgress;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * JUnit skips every test in this class while this annotation is present.
 */
@Ignore
public class MigrationFlowsAcceptanceTest {
    private static final String SPACE_EXISTS_MESSAGE = "Cloud site already has this space";
    /**
     * Evaluates to 80, the completion percent both the plan and its task must report after a
     * failed import.
     */
    private static final int FAILED_IMPORT_COMPLETION_PERCENT = 100 - 20;

    @Rule
    public TestEnvironmentRule testEnvironmentRule = new TestEnvironmentRule();

    /**
     * Referenced by the space, page and attachment fixtures as their author and permission holder.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @Fixture
    private static final UserFixture userFixture = UserFixture.userFixture()
            .build();

    /**
     * Static fields initialise in textual order, so buildSpaceFixture sees userFixture only
     * because it is declared above; moving it lower would pass null.
     */
    @Fixture
    private static final SpaceFixture space1Fixture = buildSpaceFixture();

    /**
     * A separate space for the failure test, so its injected import error names a different key
     * from the space canMigrate migrates.
     */
    @Fixture
    private static final SpaceFixture space2Fixture = buildSpaceFixture();

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @Fixture
    private static final PageFixture pageFixture = PageFixture.pageFixture()
            .author(userFixture)
            .space(space1Fixture)
            .content("A test page")
            .title("Test page")
            .build();

    /**
     * The same random bytes feed the attachment and the expected ETag, so the media file lookup
     * can match them.
     */
    private static final byte[] attachment1Data = RandomUtils.nextBytes(100);

    @Fixture
    private static final AttachmentFixture attachment1Fixture = AttachmentFixture.attachmentFixture()
            .parent(pageFixture)
            .title("Test attachment")
            .uploader(userFixture)
            .bytes(attachment1Data)
            .build();

    /**
     * A random id per run; the plan points its site at this fixture.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @Fixture
    private static final CloudSiteFixture siteFixture = CloudSiteFixture.cloudSiteFixture()
            .id(UUID.randomUUID().toString())
            .token("test token")
            .url("http://cloud-site.example")
            .build();

    @Inject
    private static ConfluenceRestClient restClient;

    /**
     * Records files uploaded during migration; canMigrate queries it by count and by ETag.
     */
    @Rule
    public final MediaServiceRule mediaServiceRule = new MediaServiceRule();

    /**
     * Stands in for the cloud migration API; willFailIfImportFailed configures it to reject the
     * import.
     */
    @Rule
    public final MigrationServiceRule migrationServiceRule = new MigrationServiceRule();

    /**
     * Builds a space fixture that grants the test user regular permissions.
     */
    private static SpaceFixture buildSpaceFixture() {
        return SpaceFixture.spaceFixture()
                .permission(userFixture, SpacePermission.REGULAR_PERMISSIONS)
                .build();
    }

    /**
     * Recreated before each test from the admin session.
     */
    private PlanRestComponent planRestComponent;

    @Before
    public void setup() {
        this.planRestComponent = new PlanRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canMigrate() {
        // given the plan exists and we started the plan
        final Plan plan = new Plan();
        plan.setName("Ok Plan");
        plan.setSite(siteFixture);
        plan.addSpace(space1Fixture);
        // addPlan returns the plan id that startPlan, waitUntilPlanCompleted and getPlan all need,
        // so the plan must be added first.
        final String planId = this.planRestComponent.addPlan(plan);
        this.planRestComponent.startPlan(planId);

        // when we wait for the plan to finish
        final Progress progress = this.planRestComponent.waitUntilPlanCompleted(planId);
        // then the plan will return a success scenario
        ProgressAssert.assertProgress(progress)
                .hasStatus(Progress.Status.FINISHED)
                .hasCompletionPercent(100)
                .hasNoMessage();

        // and the tasks are all successful
        final Plan completedPlan = this.planRestComponent.getPlan(planId);
        assertThat(completedPlan.getTasks())
                .hasSize(1)
                .allSatisfy(task -> assertProgress(task.getProgress())
                        .hasStatus(Progress.Status.FINISHED)
                        .hasCompletionPercent(100)
                        .hasMessage("Migration complete")
                );

        // and the attachments were uploaded
        Content attachment1 = attachment1Fixture.get();
        // Expects two stored files in total; the attachment is then found by hashing its bytes
        // with Etags.calculateEtag.
        assertThat(mediaServiceRule.getFilesCount()).isEqualTo(2);
        assertThat(mediaServiceRule.getFileByEtag(Etags.calculateEtag(attachment1Data))).isPresent().hasValueSatisfying(file -> {
            assertThat(file.getEntity().getName()).isEqualTo(attachment1.getTitle());
            // Size is compared to the random byte array length, 100.
            assertThat(file.getEntity().getSize()).isEqualTo(attachment1Data.length);
        });
    }

    @Test
    public void willFailIfImportFailed() {
        // given that the plan exists and we started the plan
        final Plan plan = new Plan();
        plan.setName("Failed Import Plan");
        plan.setSite(siteFixture);
        plan.addSpace(space2Fixture);
        // The plan is only added here; the import failure is registered before startPlan, so the
        // import already sees it.
        final String planId = this.planRestComponent.addPlan(plan);

        // and the cloud API will return a failure
        migrationServiceRule.failImport(String.format("A space with key %s already exists.", space2Fixture.get().getKey()));

        // when we start the plan
        this.planRestComponent.startPlan(planId);

        // wait for the plan to finish
        final Progress progress = this.planRestComponent.waitUntilPlanCompleted(planId);
        // then the plan will return a failure scenario
        ProgressAssert.assertProgress(progress)
                .hasStatus(Progress.Status.FAILED)
                .hasCompletionPercent(FAILED_IMPORT_COMPLETION_PERCENT)
                .hasMessage(SPACE_EXISTS_MESSAGE);

        // and the tasks are all failed
        final Plan completedPlan = this.planRestComponent.getPlan(planId);
        // The single task must show the same failed status, percent and message as the plan as a
        // whole.
        assertThat(completedPlan.getTasks())
                .hasSize(1)
                .allSatisfy(task -> assertProgress(task.getProgress())
                        .hasStatus(Progress.Status.FAILED)
                        .hasCompletionPercent(FAILED_IMPORT_COMPLETION_PERCENT)
                        .hasMessage(SPACE_EXISTS_MESSAGE)
                );
    }

}

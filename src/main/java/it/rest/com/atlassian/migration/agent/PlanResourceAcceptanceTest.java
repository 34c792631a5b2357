/*
 * Acceptance tests for the plan REST resource. Each test builds a Plan from the static fixtures
 * and sends it through PlanRestComponent on an admin session. It then reads the plan back by the
 * id the server returned and checks what was stored. The fixtures create a cloud site, a user and
 * two spaces the user may use, plus a page with an attachment in the first space. Only the site
 * and the spaces are placed in plans.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.stateless.fixtures.AttachmentFixture;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;

import it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture;
import it.rest.com.atlassian.migration.agent.model.Plan;
import it.rest.com.atlassian.migration.agent.model.SpaceTask;
import it.rest.com.atlassian.migration.agent.rest.PlanRestComponent;

import java.util.UUID;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.atlassian.confluence.test.rpc.api.permissions.SpacePermission.REGULAR_PERMISSIONS;
import static com.atlassian.confluence.test.stateless.fixtures.AttachmentFixture.attachmentFixture;
import static com.atlassian.confluence.test.stateless.fixtures.PageFixture.pageFixture;
import static com.atlassian.confluence.test.stateless.fixtures.SpaceFixture.spaceFixture;
import static com.atlassian.confluence.test.stateless.fixtures.UserFixture.userFixture;
import static it.rest.com.atlassian.migration.agent.asserts.ProgressAssert.assertProgress;
import static it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture.cloudSiteFixture;
import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class PlanResourceAcceptanceTest {
    private static final String PLAN_NAME = "Test Plan";
    private static final String PLAN_NEW_NAME = "Test Plan New";
    /**
     * Only the update test sends this; the get test leaves the check execution id unset.
     */
    private static final String CHECK_EXECUTION_ID = "21312-qsdaasd123-dq";

    /**
     * The random UUID gives the cloud site a fresh id each time the class loads.
     */
    @Fixture
    private static CloudSiteFixture siteFixture = cloudSiteFixture()
            .id(UUID.randomUUID().toString())
            .token("test token")
            .url("http://test.atlassian.net")
            .build();

    @Fixture
    private static UserFixture userFixture = userFixture().build();

    @Fixture
    private static SpaceFixture space1Fixture = spaceFixture()
            .permission(userFixture, REGULAR_PERMISSIONS)
            .build();

    @Fixture
    private static SpaceFixture space2Fixture = spaceFixture()
            .permission(userFixture, REGULAR_PERMISSIONS)
            .build();

    @Fixture
    private static PageFixture pageFixture = pageFixture()
            .author(userFixture)
            .space(space1Fixture)
            .content("Lorem ipsum dolor sit amet")
            .title("Page1")
            .build();

    @Fixture
    private static AttachmentFixture attachmentFixture = attachmentFixture()
            .parent(pageFixture)
            .title("Test attachment")
            .uploader(userFixture)
            .fromClasspath("test-migration-attachment.txt")
            .build();

    @Inject
    private static ConfluenceRestClient restClient;

    private PlanRestComponent planRestComponent;

    @Before
    public void setup() {
        // A new component is built for each test on the admin session, so every plan request here
        // runs as admin.
        this.planRestComponent = new PlanRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canAddAndGetPlanBack() {
        Plan plan = new Plan();
        plan.setName(PLAN_NAME);
        plan.setSite(siteFixture);
        plan.addSpace(space1Fixture);

        // addPlan returns the stored plan's id, and that id is the only handle used to fetch the
        // plan again.
        String planId = planRestComponent.addPlan(plan);
        Plan storedPlan = planRestComponent.getPlan(planId);
        assertThat(storedPlan.getId()).isEqualTo(planId);
        assertThat(storedPlan.getName()).isEqualTo(PLAN_NAME);
        assertThat(storedPlan.getCloudSite()).isEqualTo(plan.getCloudSite());

        // A plan that has been saved but never run is expected to report ready progress, both
        // overall and for its task.
        assertProgress(storedPlan.getProgress()).isReady();

        // One space in the plan should yield exactly one task. The cast assumes that task is a
        // SpaceTask, and any other type throws ClassCastException and fails the test.
        assertThat(storedPlan.getTasks()).hasSize(1);
        SpaceTask storeSpaceTask = (SpaceTask) storedPlan.getTasks().get(0);
        assertThat(storeSpaceTask.getSpaceKey()).isEqualTo(space1Fixture.get().getKey());
        assertProgress(storeSpaceTask.getProgress()).isReady();

        // No checks were asked to be overridden, so the stored list must be empty; AssertJ also
        // fails here when the list is null.
        assertThat(storedPlan.getPreflightChecksToOverride()).isEmpty();
    }

    @Test
    public void canAddAndUpdatePlan() {
        Plan plan = new Plan();
        plan.setName(PLAN_NAME);
        plan.setCheckExecutionId(CHECK_EXECUTION_ID);
        plan.setSite(siteFixture);
        plan.addSpace(space1Fixture);

        String planId = planRestComponent.addPlan(plan);

        // The same Plan object is reused. Setting the id returned by addPlan ties the update to
        // the stored plan.
        plan.setId(planId);
        plan.setName(PLAN_NEW_NAME);
        // With space2 added, the plan holds two spaces, so the reread plan should carry one task
        // per space.
        plan.addSpace(space2Fixture);
        planRestComponent.updatePlan(plan);

        Plan updatedPlan = planRestComponent.getPlan(planId);
        assertThat(updatedPlan.getName()).isEqualTo(PLAN_NEW_NAME);
        assertThat(updatedPlan.getTasks()).hasSize(2);
    }
}

/*
 * Test client for migration plans: it creates, reads, updates, starts and stops plans, and reads
 * their progress. The id returned by addPlan is the one the per-plan calls take.
 * waitUntilPlanCompleted blocks by polling getPlanProgress until the status reports completion.
 * All calls go through JSON resources under one base path.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;
import com.sun.jersey.api.client.WebResource;

import it.rest.com.atlassian.migration.agent.model.Plan;
import it.rest.com.atlassian.migration.agent.model.Progress;

import java.util.Arrays;
import java.util.List;

import org.awaitility.Awaitility;
import org.awaitility.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(PlanRestComponent.class);

    private static final String BASE_PATH = "/rest/migration/1.0/plan/";

    public PlanRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public Plan getPlan(final String planId) {
        log.info("Get plan {}", planId);

        return getResourceProvider().newJsonResource(BASE_PATH + planId).get(Plan.class);
    }

    public List<Plan> getAllPlans() {
        log.info("Get all plans");

        return Arrays.asList(getResourceProvider().newJsonResource(BASE_PATH).get(Plan[].class));
    }

    public String addPlan(final Plan plan) {
        log.info("Add plan");

        // Only the id of the plan the server returns is kept. Any other fields the server filled
        // in are dropped.
        return getResourceProvider().newJsonResource(BASE_PATH).entity(plan).post(Plan.class).getId();
    }

    public void updatePlan(final Plan plan) {
        log.info("Update plan");

        // Uses PUT on the base path itself, so the body identifies the plan to change, not the
        // URL.
        getResourceProvider().newJsonResource(BASE_PATH).entity(plan).put();
    }

    public Progress getPlanProgress(final String planId) {
        log.info("Get plan progress {}", planId);

        return getResourceProvider().newJsonResource(BASE_PATH + planId + "/progress").get(Progress.class);
    }

    public void startPlan(final String planId) {
        log.info("Start plan {}", planId);

        getResourceProvider().newJsonResource(BASE_PATH + planId + "/start").post();
    }

    public void stopPlan(final String planId) {
        log.info("Stop plan {}", planId);

        getResourceProvider().newJsonResource(BASE_PATH + planId + "/stop").post();
    }

    public Progress waitUntilPlanCompleted(final String planId) {
        // Polls every five seconds for at most one minute, which is roughly twelve progress reads.
        // If the status is still not completed by then, Awaitility throws
        // ConditionTimeoutException.
        return Awaitility.await("Wait for plan to finish, id=" + planId)
                .atMost(Duration.ONE_MINUTE)
                .pollInterval(Duration.FIVE_SECONDS)
                .until(() -> getPlanProgress(planId), progress -> progress.getStatus().isCompleted());
    }
}

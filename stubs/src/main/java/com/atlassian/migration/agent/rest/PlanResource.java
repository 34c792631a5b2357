// Stands in for the migration plugin's REST resource of migration plans.
package com.atlassian.migration.agent.rest;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import standin.StandIn;
import standin.migration.MigrationState;
import standin.migration.Plan;
import standin.migration.Progress;
import standin.migration.Task;

/**
 * Stores, lists, updates, starts and stops plans. Starting queues the plan's ready tasks for the
 * queue broker job; stopping stops the tasks that have not ended, a running one before its next
 * call.
 */
@Path(MigrationState.REST + "plan")
@Produces(MediaType.APPLICATION_JSON)
public class PlanResource {
    private final MigrationState state;

    public PlanResource(MigrationState state) {
        this.state = state;
    }

    @POST
    public Plan create(Plan plan) {
        plan.setId(UUID.randomUUID().toString());
        plan.setCreatedTime(Instant.now());
        plan.setLastUpdate(plan.getCreatedTime());
        if (plan.getPreflightChecksToOverride() == null) {
            plan.setPreflightChecksToOverride(new ArrayList<>());
        }
        plan.resetProgress();
        state.getPlans().put(plan.getId(), plan);
        return plan;
    }

    @GET
    public List<Plan> plans() {
        return new ArrayList<>(state.getPlans().values());
    }

    @GET
    @Path("{id}")
    public Plan plan(@PathParam("id") String id) {
        return StandIn.found(state.getPlans().get(id));
    }

    /**
     * Replaces the name, cloud site, tasks, check execution and overrides of the plan with the id
     * in the body; the new tasks are ready.
     */
    @PUT
    public void update(Plan update) {
        Plan plan = plan(update.getId());
        plan.setName(update.getName());
        plan.setCloudSite(update.getCloudSite());
        plan.setTasks(update.getTasks());
        plan.setCheckExecutionId(update.getCheckExecutionId());
        plan.setPreflightChecksToOverride(update.getPreflightChecksToOverride());
        plan.setLastUpdate(Instant.now());
        plan.resetProgress();
    }

    @GET
    @Path("{id}/progress")
    public Progress progress(@PathParam("id") String id) {
        return plan(id).getProgress();
    }

    @POST
    @Path("{id}/start")
    public void start(@PathParam("id") String id) {
        Plan plan = plan(id);
        Progress progress = plan.getProgress();
        progress.setStatus(Progress.Status.RUNNING);
        progress.setStartTime(Instant.now());
        progress.setEndTime(null);
        progress.setMessage(null);
        plan.getTasks().stream().filter(task -> task.getProgress().getStatus() == Progress.Status.READY)
                .forEach(state.getQueue()::add);
        plan.refresh();
    }

    @POST
    @Path("{id}/stop")
    public void stop(@PathParam("id") String id) {
        Plan plan = plan(id);
        if (plan.getProgress().getStatus().isCompleted()) {
            return;
        }
        for (Task task : plan.getTasks()) {
            Progress progress = task.getProgress();
            if (progress.getStatus() == Progress.Status.RUNNING) {
                task.setStopRequested(true);
            } else if (!progress.getStatus().isCompleted()) {
                state.getQueue().remove(task);
                progress.complete(Progress.Status.STOPPED, null);
            }
        }
        plan.getProgress().setStatus(Progress.Status.STOPPING);
        plan.refresh();
    }
}

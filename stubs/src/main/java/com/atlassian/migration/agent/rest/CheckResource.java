// Stands in for the migration plugin's REST resource of pre-migration checks.
package com.atlassian.migration.agent.rest;

import com.atlassian.cmpt.check.dto.CheckResultDto;
import com.atlassian.cmpt.check.dto.ChecksResultDto;
import com.atlassian.cmpt.check.dto.Status;
import com.sun.jersey.api.client.Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.StandIn;
import standin.Wiki;
import standin.migration.Emails;
import standin.migration.MigrationRunner;
import standin.migration.MigrationState;
import standin.migration.Plan;
import standin.migration.Task;

/**
 * Runs the checks a plan needs in the background: AppOutdated always, the user checks for a users
 * task, the space checks for space tasks. Every check is RUNNING until all are done. The stand-in
 * has no app catalogue or cloud groups to compare, so AppOutdated and GroupNamesConflict succeed.
 */
@Path(MigrationState.REST + "check")
@Produces(MediaType.APPLICATION_JSON)
public class CheckResource {
    private static final Logger log = LoggerFactory.getLogger(CheckResource.class);

    private static final String APP_OUTDATED = "AppOutdated";
    private static final String GROUP_NAMES_CONFLICT = "GroupNamesConflict";
    private static final String INVALID_EMAILS = "InvalidEmails";
    private static final String SHARED_EMAILS = "SharedEmails";
    private static final String SPACE_ANONYMOUS_PERMISSIONS = "SpaceAnonymousPermissions";
    private static final String SPACE_KEYS_CONFLICT = "SpaceKeysConflict";

    private final MigrationState state;
    private final Client client = Client.create();
    private final ObjectMapper mapper = new ObjectMapper();

    public CheckResource(MigrationState state) {
        this.state = state;
    }

    @POST
    @Path("{executionId}")
    public void execute(@PathParam("executionId") String executionId, Plan plan) {
        List<String> spaceKeys = plan.getTasks().stream().filter(task -> Task.SPACE.equals(task.getType()))
                .map(Task::getSpaceKey).collect(Collectors.toList());
        List<String> checkTypes = new ArrayList<>(List.of(APP_OUTDATED));
        if (plan.getTasks().stream().anyMatch(task -> Task.USERS.equals(task.getType()))) {
            checkTypes.addAll(List.of(GROUP_NAMES_CONFLICT, INVALID_EMAILS, SHARED_EMAILS));
        }
        if (!spaceKeys.isEmpty()) {
            checkTypes.addAll(List.of(SPACE_ANONYMOUS_PERMISSIONS, SPACE_KEYS_CONFLICT));
        }
        ChecksResultDto result = new ChecksResultDto(checkTypes.stream()
                .map(type -> new CheckResultDto(type, Status.RUNNING)).collect(Collectors.toList()));
        state.getChecks().put(executionId, result);
        String cloudId = plan.getCloudSite() == null ? null : plan.getCloudSite().getCloudId();
        state.getBackground().submit(() -> run(result, cloudId, spaceKeys));
    }

    @GET
    @Path("{executionId}/status")
    public ChecksResultDto status(@PathParam("executionId") String executionId) {
        return StandIn.found(state.getChecks().get(executionId));
    }

    private void run(ChecksResultDto result, String cloudId, List<String> spaceKeys) {
        Wiki wiki = state.getWiki();
        Map<String, Status> statuses = new HashMap<>();
        String migrationUrl;
        synchronized (wiki) {
            statuses.put(APP_OUTDATED, Status.SUCCESS);
            statuses.put(GROUP_NAMES_CONFLICT, Status.SUCCESS);
            statuses.put(INVALID_EMAILS, warnIf(!Emails.invalid(wiki.getUsers().values()).isEmpty()));
            statuses.put(SHARED_EMAILS, warnIf(!Emails.shared(wiki.getUsers().values()).isEmpty()));
            statuses.put(SPACE_ANONYMOUS_PERMISSIONS, warnIf(spaceKeys.stream().map(wiki.getSpaces()::get).filter(Objects::nonNull)
                    .anyMatch(space -> space.getPermissions().containsKey(Wiki.ANONYMOUS))));
            migrationUrl = wiki.getProperties().get(MigrationRunner.MIGRATION_URL);
        }
        statuses.put(SPACE_KEYS_CONFLICT, spaceKeysConflict(migrationUrl, cloudId, spaceKeys));
        synchronized (wiki) {
            result.getChecks().forEach(check -> check.setStatus(statuses.get(check.getCheckType())));
        }
    }

    /**
     * Asks the migration service which of the keys the cloud site already has: WARNING when it
     * names some, ERROR when the service is not set or fails.
     */
    private Status spaceKeysConflict(String migrationUrl, String cloudId, List<String> spaceKeys) {
        if (migrationUrl == null) {
            return Status.ERROR;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("cloudId", cloudId);
        request.put("spaceKeys", spaceKeys);
        try {
            String answer = client.resource(migrationUrl + "/confluence/spaceconflicts").type(MediaType.APPLICATION_JSON_TYPE)
                    .post(String.class, mapper.writeValueAsString(request));
            return warnIf(mapper.readTree(answer).path("spaceConflicts").size() > 0);
        } catch (IOException | RuntimeException e) {
            log.warn("Space keys conflict check failed", e);
            return Status.ERROR;
        }
    }

    private static Status warnIf(boolean warning) {
        return warning ? Status.WARNING : Status.SUCCESS;
    }
}

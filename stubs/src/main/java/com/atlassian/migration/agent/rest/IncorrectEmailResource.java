// Stands in for the migration plugin's REST resource of users with invalid or shared emails.
package com.atlassian.migration.agent.rest;

import com.atlassian.migration.agent.dto.DuplicateEmailsConfigDto;
import com.atlassian.migration.agent.dto.InvalidEmailsConfigDto;
import com.atlassian.migration.agent.service.email.ActionOnMigration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import standin.StandIn;
import standin.Wiki;
import standin.migration.MigrationState;

/**
 * Sets what happens to users with invalid or shared emails, and pages, counted from 1, through the
 * users a scan flagged, with the action their current config gives.
 */
@Path(MigrationState.REST + "incorrect-email")
@Produces(MediaType.APPLICATION_JSON)
public class IncorrectEmailResource {
    private static final String DIRECTORY_NAME = "Internal Directory";

    private final MigrationState state;

    public IncorrectEmailResource(MigrationState state) {
        this.state = state;
    }

    @POST
    @Path("invalid/config")
    public void setInvalidEmailsConfig(InvalidEmailsConfigDto config) {
        state.setInvalidEmailsConfig(config);
    }

    @POST
    @Path("duplicated/config")
    public void setDuplicatedEmailsConfig(DuplicateEmailsConfigDto config) {
        state.setDuplicatedEmailsConfig(config);
    }

    @GET
    @Path("invalid")
    public Map<String, Object> invalidEmails(@QueryParam("userBaseScanId") String scanId, @QueryParam("page") int page, @QueryParam("limit") int limit) {
        InvalidEmailsConfigDto config = state.getInvalidEmailsConfig();
        ActionOnMigration action = config == null || config.getActionOnMigration() == null ? null : config.getActionOnMigration().getAction();
        return page(scanId, StandIn.found(state.getScans().get(scanId)).getInvalidUsers(), action, page, limit);
    }

    @GET
    @Path("duplicated")
    public Map<String, Object> duplicatedEmails(@QueryParam("userBaseScanId") String scanId, @QueryParam("page") int page, @QueryParam("limit") int limit) {
        DuplicateEmailsConfigDto config = state.getDuplicatedEmailsConfig();
        ActionOnMigration action = config == null || config.getActionOnMigration() == null ? null : config.getActionOnMigration().getAction();
        return page(scanId, StandIn.found(state.getScans().get(scanId)).getDuplicatedUsers(), action, page, limit);
    }

    private static Map<String, Object> page(String scanId, List<Wiki.User> users, ActionOnMigration action, int page, int limit) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("scanId", scanId);
        result.put("page", page);
        result.put("perPage", limit);
        result.put("totalCount", users.size());
        result.put("data", users.stream().skip((long) (page - 1) * limit).limit(limit).map(user -> {
            Map<String, Object> email = new LinkedHashMap<>();
            email.put("currentEmail", user.getEmail());
            email.put("userName", user.getUsername());
            email.put("actionOnMigration", action);
            email.put("directoryName", DIRECTORY_NAME);
            email.put("lastAuthenticated", null);
            return email;
        }).collect(Collectors.toList()));
        return result;
    }
}

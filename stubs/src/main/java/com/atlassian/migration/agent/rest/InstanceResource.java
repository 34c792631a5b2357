// Stands in for the migration plugin's REST resource of the server instance's owner details.
package com.atlassian.migration.agent.rest;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import standin.Wiki;
import standin.migration.MigrationState;

/**
 * The admin's name and email; the stand-in has no licence, so its SEN is null.
 */
@Path(MigrationState.REST + "instance")
@Produces(MediaType.APPLICATION_JSON)
public class InstanceResource {
    private final MigrationState state;

    public InstanceResource(MigrationState state) {
        this.state = state;
    }

    @GET
    @Path("info")
    public Map<String, String> info() {
        Wiki.User admin = state.getWiki().getUsers().get(Wiki.ADMIN);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("email", admin.getEmail());
        info.put("name", admin.getFullName());
        info.put("sen", null);
        return info;
    }
}

// Stands in for the migration plugin's backdoor REST resource, installed only for tests.
package com.atlassian.migration.agent.rest;

import com.atlassian.migration.agent.testsupport.appassessment.AppAssessmentInfoDTO;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import standin.migration.MigrationState;

/**
 * Test-only calls: clear all of the migration plugin's data, and list the app assessment entries.
 * They answer while the backdoor plugin, which declares the migration-backdoor path, is installed.
 */
@Path("rest/migration-backdoor/{version: 1\\.0|latest}")
@Produces(MediaType.APPLICATION_JSON)
public class BackdoorResource {
    private final MigrationState state;

    public BackdoorResource(MigrationState state) {
        this.state = state;
    }

    @POST
    @Path("reset")
    public void reset() {
        state.reset();
    }

    @GET
    @Path("appassessment/all")
    public List<AppAssessmentInfoDTO> appAssessmentEntries() {
        return new ArrayList<>(state.getAssessments().values());
    }
}

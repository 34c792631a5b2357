// Stands in for the migration plugin's REST resource of the relations analysis between spaces.
package com.atlassian.migration.agent.rest;

import com.atlassian.migration.agent.service.portfolioanalyzer.service.RelationsAnalyzerRunner;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import standin.migration.MigrationState;

/**
 * Starts the relations analysis and tells its status; both answer 404 unless the dark feature
 * migration-assistant.enable.relations.analysis is on.
 */
@Path(MigrationState.REST + "graph")
@Produces(MediaType.APPLICATION_JSON)
public class RelationsAnalyzerResource {
    private static final String DARK_FEATURE = "migration-assistant.enable.relations.analysis";

    private final MigrationState state;

    public RelationsAnalyzerResource(MigrationState state) {
        this.state = state;
    }

    @PUT
    public void scheduleAnalysis() {
        analyzer().start();
    }

    @GET
    public ConnectionGraphFileStatus status() {
        RelationsAnalyzerRunner analyzer = analyzer();
        return new ConnectionGraphFileStatus(analyzer.getStatus(), analyzer.getMessage());
    }

    private RelationsAnalyzerRunner analyzer() {
        if (!state.getWiki().getDarkFeatures().contains(DARK_FEATURE)) {
            throw new WebApplicationException(404);
        }
        return state.getRelationsAnalyzer();
    }

    /**
     * The state of the analysis; once COMPLETED the message names the path of the results file.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ConnectionGraphFileStatus {
        private RelationsAnalyzerRunner.Status status;
        private String message;
    }
}

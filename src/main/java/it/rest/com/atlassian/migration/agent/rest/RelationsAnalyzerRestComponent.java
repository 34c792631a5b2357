/*
 * Test client for the relations graph endpoint. A PUT on the base path schedules an analysis, and
 * a GET on the same path reads the status of the connection graph file.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;
import com.atlassian.migration.agent.rest.RelationsAnalyzerResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelationsAnalyzerRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(RelationsAnalyzerRestComponent.class);

    private static final String BASE_PATH = "/rest/migration/1.0/graph/";

    public RelationsAnalyzerRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    /**
     * Returns without waiting for the analysis to finish. Callers read getRelationsAnalysisStatus
     * to follow it.
     */
    public void scheduleRelationsAnalysis() {
        getResourceProvider().newJsonResource(BASE_PATH)
                .put();
    }

    public RelationsAnalyzerResource.ConnectionGraphFileStatus getRelationsAnalysisStatus() {
        log.info("Get graph");

        return getResourceProvider().newJsonResource(BASE_PATH).get(RelationsAnalyzerResource.ConnectionGraphFileStatus.class);
    }
}

/*
 * Test client that reads server statistics with one GET to the stats server endpoint and maps the
 * reply to ServerStats.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;

import it.rest.com.atlassian.migration.agent.model.ServerStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(StatisticsRestComponent.class);

    private static final String BASE_PATH = "/rest/migration/1.0/stats/";

    public StatisticsRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public ServerStats getServerStats() {
        log.info("Get server stats");

        // BASE_PATH ends with a slash, so the resolved path is /rest/migration/1.0/stats/server.
        return getResourceProvider().newRestWebResource().path(BASE_PATH + "server").get(ServerStats.class);
    }

}

/*
 * Test client that runs a paged space search for a cloud site with one GET that carries query
 * parameters, and returns a SpaceSearchResult.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;

import it.rest.com.atlassian.migration.agent.model.SpaceSearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(SpaceRestComponent.class);

    public SpaceRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public SpaceSearchResult search(final String cloudId, final String query, final String spaceType, final int startIndex , final int pageSize) {
        log.info("Search space");

        // This path uses latest where the other components use the 1.0 version segment. startIndex
        // and pageSize are turned into strings, so 0 and 25 become "0" and "25", because
        // queryParam takes string values.
        return getResourceProvider().newRestWebResource().path("/rest/migration/latest/space/")
                .queryParam("cloudId", cloudId)
                .queryParam("query", query)
                .queryParam("spaceType", spaceType)
                .queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("pageSize", String.valueOf(pageSize))
                .get(SpaceSearchResult.class);
    }
}

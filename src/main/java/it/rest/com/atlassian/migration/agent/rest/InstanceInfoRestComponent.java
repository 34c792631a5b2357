/*
 * Test client that fetches server instance information with one JSON GET to the instance info
 * endpoint and maps the reply to InstanceInfoResult.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;

import it.rest.com.atlassian.migration.agent.model.InstanceInfoResult;

public class InstanceInfoRestComponent extends RestComponent {

    /**
     * BASE_PATH has no trailing slash, so any sub-path appended to it must start with one, as
     * /info does.
     */
    private static final String BASE_PATH = "/rest/migration/1.0/instance";

    public InstanceInfoRestComponent(ConfluenceRestSession client) {
        super(client);
    }

    public InstanceInfoResult getServerInstanceInfo() {
        return getResourceProvider().newJsonResource(BASE_PATH + "/info")
                .get(InstanceInfoResult.class);
    }
}

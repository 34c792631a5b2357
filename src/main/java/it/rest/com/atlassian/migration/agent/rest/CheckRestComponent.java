/*
 * Test client that starts a set of checks under an execution id the caller chooses, and later
 * reads their result by that same id.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.cmpt.check.dto.ChecksResultDto;
import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;

import it.rest.com.atlassian.migration.agent.model.Plan;

public class CheckRestComponent extends RestComponent {

    private static final String BASE_PATH = "/rest/migration/1.0/check/";

    public CheckRestComponent(final ConfluenceRestSession client) {
        super(client);
    }


    /**
     * Posts the plan as the JSON body. The executionId forms the path, so getExecutionStatus must
     * be called with the same id to see these results.
     */
    public void executeChecks(String executionId, Plan planDto) {
        getResourceProvider().newJsonResource(BASE_PATH + executionId)
                .post(planDto);
    }

    public ChecksResultDto getExecutionStatus(final String executionId) {
        return getResourceProvider().newJsonResource(BASE_PATH + executionId + "/status").get(ChecksResultDto.class);
    }
}

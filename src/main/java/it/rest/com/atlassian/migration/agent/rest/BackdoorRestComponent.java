/*
 * Test client for a backdoor REST resource. It can reset the migration tables and read back the
 * stored app-assessment rows, so a test can start from known server state and inspect it.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;
import com.atlassian.migration.agent.testsupport.appassessment.AppAssessmentInfoDTO;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackdoorRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(BackdoorRestComponent.class);

    private static final String RESOURCE_PATH = "rest/migration-backdoor/latest";

    public BackdoorRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public void reset() {
        log.info("Reset migration tables");

        getResourceProvider().newJsonResource(RESOURCE_PATH + "/reset")
                .post();
    }

    public List<AppAssessmentInfoDTO> getAppAssessmentEntries() {
        // The reply is read as an array and wrapped with Arrays.asList, which gives a fixed-size
        // list that rejects add and remove.
        return Arrays.asList(getResourceProvider().newJsonResource(RESOURCE_PATH + "/appassessment/all").get(AppAssessmentInfoDTO[].class));
    }

}

/*
 * Test client for the incorrect-email endpoints. It reads, page by page, the invalid and the
 * duplicated addresses found by a given user base scan, and it writes the config for each kind.
 * Reads use a plain web resource with query parameters, while config writes post a JSON body. The
 * read methods take page and limit as strings and pass them on unchanged.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;
import com.atlassian.migration.agent.dto.DuplicateEmailsConfigDto;
import com.atlassian.migration.agent.dto.InvalidEmailsConfigDto;

import it.rest.com.atlassian.migration.agent.model.IncorrectEmailResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(EmailRestComponent.class);

    private static final String BASE_PATH = "/rest/migration/1.0/incorrect-email/";

    public EmailRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public IncorrectEmailResponse fetchInvalidEmails(final String userBaseScanId, final String page, final String limit) {
        log.info("Fetching invalid emails");
        return getResourceProvider().newRestWebResource().path(BASE_PATH + "invalid")
                .queryParam("userBaseScanId", userBaseScanId)
                .queryParam("page", page)
                .queryParam("limit", limit)
                .get(IncorrectEmailResponse.class);
    }

    /**
     * Differs from fetchInvalidEmails only in the last path segment. Both map the reply to
     * IncorrectEmailResponse.
     */
    public IncorrectEmailResponse fetchDuplicateEmails(final String userBaseScanId, final String page, final String limit) {
        log.info("Fetching duplicated emails");
        return getResourceProvider().newRestWebResource().path(BASE_PATH + "duplicated")
                .queryParam("userBaseScanId", userBaseScanId)
                .queryParam("page", page)
                .queryParam("limit", limit)
                .get(IncorrectEmailResponse.class);
    }

    public void setInvalidEmailsConfig(final InvalidEmailsConfigDto invalidEmailsConfig) {
        log.info("Setting invalid emails config");
        // Posts the DTO to the invalid/config sub-path. The server reply is not read.
        getResourceProvider().newJsonResource(BASE_PATH + "invalid/config").post(invalidEmailsConfig);
    }

    public void setDuplicateEmailsConfig(final DuplicateEmailsConfigDto duplicateEmailsConfig) {
        log.info("Setting duplicated emails config");
        getResourceProvider().newJsonResource(BASE_PATH + "duplicated/config").post(duplicateEmailsConfig);
    }
}

/*
 * Test client for the cloud-site endpoints: it lists linked sites, saves one through the admin
 * action, and asks the server for a setup URL. getNonce builds on generateCloudSiteSetupUrl. It
 * takes the encoded continue parameter from the setup URL, decodes it, and reads the nonce from
 * the decoded URL, which a test can then pass to addCloudSite. Parse failures are thrown as
 * AssertionError so they fail the test directly.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;
import com.google.common.collect.ImmutableMap;
import com.sun.jersey.api.client.WebResource;

import it.rest.com.atlassian.migration.agent.model.CloudSite;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(CloudRestComponent.class);

    private static final String BASE_PATH = "/rest/migration/1.0/cloud/";

    public CloudRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public Collection<CloudSite> getCloudSites() {
        return Arrays.asList(
                getResourceProvider().newRestWebResource().path(BASE_PATH)
                        .type(MediaType.APPLICATION_JSON_TYPE)
                        .get(CloudSite[].class)
        );
    }

    /**
     * Calls the admin save action with GET and query parameters instead of the JSON API. The
     * response body is read as a String and then ignored.
     */
    public void addCloudSite(String cloudUrl, String cloudId, String containerToken, String nonce, String redirectTo, Optional<String> edition) {
        log.info("Save cloud site, cloudUrl={}, cloudId={}", cloudUrl, cloudId);

        WebResource resource = getResourceProvider().newRestWebResource().path("/admin/save-cloud-site.action")
                .queryParam("cloudId", cloudId)
                .queryParam("cloudUrl", cloudUrl)
                .queryParam("containerToken", containerToken)
                .queryParam("redirectTo", redirectTo)
                .queryParam("nonce", nonce);

        // cloudEdition is sent only when an edition is given. An empty Optional leaves the
        // parameter off the request.
        if (edition.isPresent()) {
            resource = resource.queryParam("cloudEdition", edition.get());
        }

        resource.get(String.class);
    }

    public String generateCloudSiteSetupUrl(String returnUrl, String redirectTo) {
        log.info("Generate cloud site setup url, returnUrl={}, redirectTo={}", returnUrl, redirectTo);

        // Posts a two-entry JSON object and returns the raw response text. ImmutableMap.of rejects
        // null values, so both arguments must be non-null.
        return getResourceProvider().newRestWebResource()
                .path(BASE_PATH + "generateCloudSiteSetupUrl")
                .type(MediaType.APPLICATION_JSON_TYPE)
                .entity(ImmutableMap.of("returnUrl", returnUrl, "redirectTo", redirectTo))
                .post(String.class);
    }

    public String getNonce(String returnUrl, String redirectTo) {
        String setupUrl = generateCloudSiteSetupUrl(returnUrl, redirectTo);
        String continueUrlParam = extractQueryParamValues(setupUrl,"continue");
        String continueUrl;
        try {
            // The continue value is itself a URL-encoded URL. Decoding turns, for example,
            // %3Fnonce%3Dabc into ?nonce=abc, so its own query string can be parsed in the next
            // step.
            continueUrl = URLDecoder.decode(continueUrlParam, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("Unable to decode continue url from " + continueUrlParam, e);
        }
        return extractQueryParamValues(continueUrl, "nonce");
    }

    /**
     * Returns the first value of the named query parameter. A missing parameter and an unparseable
     * URL both raise AssertionError with the same message.
     */
    private static String extractQueryParamValues(String url, String name) {
        String errorMessage = String.format("Failed to extract query param %s from %s", name, url);
        try {
            return URLEncodedUtils.parse(new URIBuilder(url).build(), StandardCharsets.UTF_8)
                    .stream()
                    .filter(pair -> name.equals(pair.getName()))
                    .map(NameValuePair::getValue)
                    .findFirst()
                    .orElseThrow(() -> new AssertionError(errorMessage));
        } catch (URISyntaxException e) {
            throw new AssertionError(errorMessage, e);
        }
    }

}

// Stands in for the migration plugin's REST resource of linked cloud sites.
package com.atlassian.migration.agent.rest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import standin.migration.CloudSite;
import standin.migration.MigrationState;

/**
 * Lists the linked cloud sites, and makes the URL of the site picker that sends the admin back
 * with a new nonce to save a site.
 */
@Path(MigrationState.REST + "cloud")
@Produces(MediaType.APPLICATION_JSON)
public class CloudResource {
    private static final String SITE_PICKER_URL = "https://site-picker.example/setup";

    private final MigrationState state;

    public CloudResource(MigrationState state) {
        this.state = state;
    }

    @GET
    public List<CloudSite> cloudSites() {
        return new ArrayList<>(state.getCloudSites().values());
    }

    /**
     * The site picker URL; its continue parameter holds, URL-encoded twice, the return URL with a
     * new nonce and the redirectTo value.
     */
    @POST
    @Path("generateCloudSiteSetupUrl")
    @Produces(MediaType.TEXT_PLAIN)
    public String generateCloudSiteSetupUrl(Map<String, String> request) {
        String nonce = UUID.randomUUID().toString();
        state.getNonces().add(nonce);
        String continueUrl = UriBuilder.fromUri(request.get("returnUrl"))
                .queryParam("nonce", nonce)
                .queryParam("redirectTo", request.get("redirectTo"))
                .build().toString();
        return SITE_PICKER_URL + "?continue=" + encode(encode(continueUrl));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

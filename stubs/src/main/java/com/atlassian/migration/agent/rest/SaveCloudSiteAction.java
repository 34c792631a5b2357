// Stands in for the migration plugin's admin action that saves a cloud site when the site picker returns.
package com.atlassian.migration.agent.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

import standin.Wiki;
import standin.migration.CloudSite;
import standin.migration.MigrationState;

/**
 * Saves a cloud site, one per cloud URL: re-adding a URL replaces its id, token and edition. Only
 * an admin, with web sudo off and a nonce issued and not yet used (unless the node property
 * skip.nonce.check is true), may save; anyone else gets 403.
 */
@Path("admin/save-cloud-site.action")
public class SaveCloudSiteAction {
    private static final String SKIP_NONCE_CHECK = "skip.nonce.check";

    private final MigrationState state;

    public SaveCloudSiteAction(MigrationState state) {
        this.state = state;
    }

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    public String save(@QueryParam("cloudId") String cloudId, @QueryParam("cloudUrl") String cloudUrl,
                       @QueryParam("containerToken") String containerToken, @QueryParam("nonce") String nonce,
                       @QueryParam("cloudEdition") String cloudEdition, @Context SecurityContext security) {
        Wiki wiki = state.getWiki();
        boolean nonceIssued = state.getNonces().remove(nonce);
        if (!wiki.isAdmin(security.getUserPrincipal().getName()) || wiki.isWebSudo()
                || !nonceIssued && !"true".equals(wiki.getProperties().get(SKIP_NONCE_CHECK))) {
            throw new WebApplicationException(403);
        }
        CloudSite site = state.getCloudSites().computeIfAbsent(cloudUrl, url -> new CloudSite());
        site.setCloudUrl(cloudUrl);
        site.setCloudId(cloudId);
        site.setContainerToken(containerToken);
        site.setEdition(cloudEdition);
        return "Saved cloud site " + cloudUrl;
    }
}

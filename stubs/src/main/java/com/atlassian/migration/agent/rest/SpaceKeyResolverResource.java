// Stands in for the migration plugin's REST resource that finds the spaces of pages.
package com.atlassian.migration.agent.rest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import standin.Wiki;
import standin.migration.MigrationState;

/**
 * Maps each page id to the key of its space; ids that name no content are left out.
 */
@Path(MigrationState.REST + "spaces/resolver")
@Produces(MediaType.APPLICATION_JSON)
public class SpaceKeyResolverResource {
    private final MigrationState state;

    public SpaceKeyResolverResource(MigrationState state) {
        this.state = state;
    }

    @POST
    @Path("pages")
    public Map<String, String> resolvePages(List<Long> pageIds) {
        Map<String, String> spaceKeys = new LinkedHashMap<>();
        for (Long pageId : pageIds) {
            Wiki.Content page = state.getWiki().getContents().get(pageId);
            if (page != null) {
                spaceKeys.put(String.valueOf(pageId), page.getSpaceKey());
            }
        }
        return spaceKeys;
    }
}

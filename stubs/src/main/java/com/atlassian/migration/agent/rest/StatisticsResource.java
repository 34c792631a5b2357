// Stands in for the migration plugin's REST resource of server statistics and migration time estimates.
package com.atlassian.migration.agent.rest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import standin.Wiki;
import standin.migration.MigrationState;
import standin.migration.SpaceFigures;

/**
 * Counts of the instance and its content, and the migration time estimates in milliseconds: the
 * sum of the spaces' estimates, one second per user and per group, and a fixed base time.
 */
@Path(MigrationState.REST + "stats")
@Produces(MediaType.APPLICATION_JSON)
public class StatisticsResource {
    private static final long BASE_MIGRATION_MILLIS = 261480;
    // the stand-in does not measure the bandwidth to the cloud
    private static final long BANDWIDTH_NOT_MEASURED = -1;

    private final MigrationState state;

    public StatisticsResource(MigrationState state) {
        this.state = state;
    }

    @GET
    @Path("server")
    public Map<String, Object> server() {
        Wiki wiki = state.getWiki();
        long spaceSeconds = wiki.getSpaces().keySet().stream().mapToLong(key -> SpaceFigures.estimateSeconds(wiki.contentsOf(key))).sum();
        List<Wiki.Content> contents = List.copyOf(wiki.getContents().values());

        Map<String, Object> instance = new LinkedHashMap<>();
        instance.put("version", "stand-in");
        instance.put("buildNumber", "1");
        instance.put("numberOfUsers", wiki.getUsers().size());
        instance.put("numberOfGroups", wiki.getGroups().size());
        instance.put("numberOfSpaces", wiki.getSpaces().size());

        Map<String, Object> content = new LinkedHashMap<>();
        content.put("numberOfPages", SpaceFigures.count(contents, SpaceFigures.PAGE));
        content.put("numberOfBlogs", SpaceFigures.count(contents, SpaceFigures.BLOG_POST));
        content.put("numberOfDrafts", SpaceFigures.count(contents, SpaceFigures.DRAFT));
        content.put("numberOfAttachments", SpaceFigures.count(contents, SpaceFigures.ATTACHMENT));
        content.put("attachments", SpaceFigures.attachmentStats(contents));

        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("totalSpaceMigrationTime", TimeUnit.SECONDS.toMillis(spaceSeconds));
        stats.put("totalUserGroupMigrationTime", TimeUnit.SECONDS.toMillis(wiki.getUsers().size() + wiki.getGroups().size()));
        stats.put("baseMigrationTime", BASE_MIGRATION_MILLIS);
        stats.put("instanceStats", instance);
        stats.put("contentSummary", content);
        stats.put("bandwidthKBS", BANDWIDTH_NOT_MEASURED);
        return stats;
    }
}

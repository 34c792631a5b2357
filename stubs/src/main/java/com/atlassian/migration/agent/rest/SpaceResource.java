// Stands in for the migration plugin's REST resource of the space catalog search.
package com.atlassian.migration.agent.rest;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import standin.Wiki;
import standin.migration.MigrationState;
import standin.migration.Plan;
import standin.migration.Progress;
import standin.migration.SpaceFigures;
import standin.migration.Task;

/**
 * Finds spaces whose name or key holds the query, ignoring case, sorted by name; each with its
 * migration estimate and the progress of its latest task in a plan to the given cloud site. Every
 * stand-in space is global.
 */
@Path(MigrationState.REST + "space")
@Produces(MediaType.APPLICATION_JSON)
public class SpaceResource {
    private static final List<String> GLOBAL_SPACE_TYPES = List.of("ALL", "GLOBAL");

    private final MigrationState state;

    public SpaceResource(MigrationState state) {
        this.state = state;
    }

    @GET
    public Map<String, Object> search(@QueryParam("cloudId") String cloudId, @QueryParam("query") String query,
                                      @QueryParam("spaceType") String spaceType, @QueryParam("startIndex") int startIndex,
                                      @QueryParam("pageSize") int pageSize) {
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<Wiki.Space> found = state.getWiki().getSpaces().values().stream()
                .filter(space -> GLOBAL_SPACE_TYPES.contains(spaceType))
                .filter(space -> space.getName().toLowerCase(Locale.ROOT).contains(needle) || space.getKey().toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparing(Wiki.Space::getName))
                .collect(Collectors.toList());

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("startIndex", startIndex);
        result.put("pageSize", pageSize);
        result.put("total", found.size());
        result.put("spaces", found.stream().skip(startIndex).limit(pageSize).map(space -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("key", space.getKey());
            item.put("name", space.getName());
            item.put("migrationEstimateSeconds", SpaceFigures.estimateSeconds(state.getWiki().contentsOf(space.getKey())));
            item.put("progress", latestProgress(cloudId, space.getKey()));
            return item;
        }).collect(Collectors.toList()));
        return result;
    }

    private Progress latestProgress(String cloudId, String spaceKey) {
        Progress latest = null;
        for (Plan plan : state.getPlans().values()) {
            if (plan.getCloudSite() != null && cloudId != null && cloudId.equals(plan.getCloudSite().getCloudId())) {
                for (Task task : plan.getTasks()) {
                    if (spaceKey.equals(task.getSpaceKey())) {
                        latest = task.getProgress();
                    }
                }
            }
        }
        return latest;
    }
}

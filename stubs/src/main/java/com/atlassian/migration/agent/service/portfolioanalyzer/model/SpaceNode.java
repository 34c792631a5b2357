// Stands in for the migration plugin's API type: a space in the relations graph.
package com.atlassian.migration.agent.service.portfolioanalyzer.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A local space of the relations graph; lastModified is the epoch milliseconds of its newest
 * content.
 */
@Data
@NoArgsConstructor
public class SpaceNode {
    private String key;
    private String baseUrl;
    private long contentCount;
    private SpaceNodeStats stats;
    private boolean personal;
    private long unresolvedLinks;
    private long lastModified;

    public SpaceNode(String key, String baseUrl, long contentCount, SpaceNodeStats stats, boolean personal, long unresolvedLinks) {
        this.key = key;
        this.baseUrl = baseUrl;
        this.contentCount = contentCount;
        this.stats = stats;
        this.personal = personal;
        this.unresolvedLinks = unresolvedLinks;
    }
}

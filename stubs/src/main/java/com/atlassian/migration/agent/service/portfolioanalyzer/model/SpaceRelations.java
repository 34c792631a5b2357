// Stands in for the migration plugin's API type: how often a space refers to a target.
package com.atlassian.migration.agent.service.portfolioanalyzer.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How many references the source space holds to the target (another space, or an issue project).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpaceRelations {
    private String source;
    private String target;
    private long count;
}

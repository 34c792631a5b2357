// Stands in for the migration plugin's API type: the results file of a relations analysis.
package com.atlassian.migration.agent.service.portfolioanalyzer.model;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The spaces that refer or are referred to, and the relations between them.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpaceRelationsGraph {
    private Set<SpaceNode> nodes;
    private List<SpaceRelations> relations;
}

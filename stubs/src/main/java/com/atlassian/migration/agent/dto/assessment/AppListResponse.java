// Stands in for the migration plugin's API type: a list of apps.
package com.atlassian.migration.agent.dto.assessment;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The apps of one app assessment listing.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AppListResponse<T> {
    private List<T> apps;
}

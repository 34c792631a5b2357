// Stands in for the migration plugin's API type: counts of the installed apps.
package com.atlassian.migration.agent.dto.assessment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How many apps are installed, and how many of them are needed in the cloud.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AppAssessmentStatsResponse {
    private long numberOfApps;
    private long numberOfNeededApps;
}

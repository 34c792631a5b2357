// Stands in for the migration plugin's API type: an app with its migration status.
package com.atlassian.migration.agent.dto.assessment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An app by key and name, with the migration status of its assessment.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AppSummaryDto {
    private String key;
    private String name;
    private String migrationStatus;
}

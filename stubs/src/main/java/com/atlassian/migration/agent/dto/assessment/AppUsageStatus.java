// Stands in for the migration plugin's API type: whether an app's usage could be measured.
package com.atlassian.migration.agent.dto.assessment;

/**
 * Whether the usage of an app was measured.
 */
public enum AppUsageStatus {
    SUCCESS
}

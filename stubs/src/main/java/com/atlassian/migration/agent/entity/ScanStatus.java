// Stands in for the migration plugin's API type: the state of a user base scan.
package com.atlassian.migration.agent.entity;

/**
 * State of a user base scan.
 */
public enum ScanStatus {
    RUNNING,
    FINISHED
}

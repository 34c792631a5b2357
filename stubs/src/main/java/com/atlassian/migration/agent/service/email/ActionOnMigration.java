// Stands in for the migration plugin's API type: what a migration does with a user's flagged email.
package com.atlassian.migration.agent.service.email;

/**
 * What a migration does with a user whose email was flagged.
 */
public enum ActionOnMigration {
    TOMBSTONE,
    MERGE
}

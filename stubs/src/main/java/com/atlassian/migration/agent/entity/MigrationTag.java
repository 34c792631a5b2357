// Stands in for the migration plugin's API type: the tag of a plan. The stand-in tags no plan.
package com.atlassian.migration.agent.entity;

/**
 * Tag of a plan; the stand-in sets none. Jackson 1 needs an enum value to handle the type at all.
 */
public enum MigrationTag {
    PRODUCTION
}

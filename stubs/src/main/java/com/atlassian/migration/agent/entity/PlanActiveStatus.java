// Stands in for the migration plugin's API type: whether a plan is active. The stand-in sets none.
package com.atlassian.migration.agent.entity;

/**
 * Active status of a plan; the stand-in sets none. Jackson 1 needs an enum value to handle the
 * type at all.
 */
public enum PlanActiveStatus {
    ACTIVE
}

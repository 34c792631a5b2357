// Stands in for the migration plugin's API type: the chosen handling of invalid emails.
package com.atlassian.migration.agent.dto;

import com.atlassian.migration.agent.service.email.ActionOnMigration;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * How users with an invalid email are migrated; each strategy gives every such user one action.
 */
@Getter
@RequiredArgsConstructor
public enum InvalidEmailsStrategy {
    TOMBSTONE_ALL(ActionOnMigration.TOMBSTONE);

    private final ActionOnMigration action;
}

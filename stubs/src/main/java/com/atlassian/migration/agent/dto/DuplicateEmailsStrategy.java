// Stands in for the migration plugin's API type: the chosen handling of shared emails.
package com.atlassian.migration.agent.dto;

import com.atlassian.migration.agent.service.email.ActionOnMigration;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * How users sharing an email are migrated; each strategy gives every such user one action.
 */
@Getter
@RequiredArgsConstructor
public enum DuplicateEmailsStrategy {
    MERGE_ALL(ActionOnMigration.MERGE);

    private final ActionOnMigration action;
}

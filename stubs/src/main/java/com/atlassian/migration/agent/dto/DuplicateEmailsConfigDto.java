// Stands in for the migration plugin's API type: the config of the duplicated-email report.
package com.atlassian.migration.agent.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The strategy chosen for users sharing an email.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DuplicateEmailsConfigDto {
    private DuplicateEmailsStrategy actionOnMigration;
}

// Stands in for the migration plugin's API type: the consent recorded for an app.
package com.atlassian.migration.agent.dto.assessment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The consent status recorded for an app.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AppConsentDto {
    private String key;
    private String consentStatus;
}

// Stands in for the migration plugin's API type: the properties of an app's assessment.
package com.atlassian.migration.agent.entity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A property of an app assessment, by the name an update request gives it.
 */
@Getter
@RequiredArgsConstructor
public enum AppAssessmentProperty {
    MIGRATION_STATUS("migrationStatus"),
    MIGRATION_NOTES("migrationNotes"),
    ALTERNATIVE_APP_KEY("alternativeAppKey"),
    CONSENT_STATUS("consentStatus");

    private final String name;
}

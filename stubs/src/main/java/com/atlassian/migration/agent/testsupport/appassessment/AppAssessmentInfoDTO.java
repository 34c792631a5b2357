// Stands in for the migration plugin's test-support type: an app assessment entry as the backdoor lists it.
package com.atlassian.migration.agent.testsupport.appassessment;

/**
 * One app assessment entry.
 */
public class AppAssessmentInfoDTO {
    public String appKey;
    public String migrationStatus;
    public String migrationNotes;
    public String alternativeAppKey;
}

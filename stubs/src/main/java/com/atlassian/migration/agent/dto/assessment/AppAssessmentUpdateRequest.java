// Stands in for the migration plugin's API type: a change to one property of an app's assessment.
package com.atlassian.migration.agent.dto.assessment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Sets one assessment property, named as in AppAssessmentProperty, of the app with the given key.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AppAssessmentUpdateRequest {
    private String appKey;
    private String property;
    private String value;
}

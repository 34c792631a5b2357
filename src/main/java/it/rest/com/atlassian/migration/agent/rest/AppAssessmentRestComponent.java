/*
 * Test-side REST client for the app-assessment endpoints. Each call sends a JSON GET to a path
 * under one shared base path and maps the reply to a response DTO. The class keeps no state beyond
 * the session handed to the parent, so the calls can run in any order.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;
import com.atlassian.migration.agent.dto.assessment.AppAssessmentStatsResponse;
import com.atlassian.migration.agent.dto.assessment.AppConsentDto;
import com.atlassian.migration.agent.dto.assessment.AppListResponse;
import com.atlassian.migration.agent.dto.assessment.AppSummaryDto;
import com.atlassian.migration.agent.dto.assessment.AppUsageDto;
import com.sun.jersey.api.client.GenericType;

public class AppAssessmentRestComponent extends RestComponent {
    private static final String BASE_PATH = "/rest/migration/1.0/app/";

    public AppAssessmentRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public AppListResponse<AppSummaryDto> getPlugins() {
        // The anonymous GenericType subclass keeps the AppListResponse<AppSummaryDto> type
        // argument at runtime, which a plain class literal would lose to erasure, so the list
        // items deserialise as AppSummaryDto.
        return getResourceProvider().newJsonResource(BASE_PATH).get(new GenericType<AppListResponse<AppSummaryDto>>() {});
    }

    public AppAssessmentStatsResponse getAppAssessmentStats() {
        return getResourceProvider().newJsonResource(BASE_PATH + "stats").get(AppAssessmentStatsResponse.class);
    }

    public AppListResponse<AppUsageDto> getAppUsageStats() {
        return getResourceProvider().newJsonResource(BASE_PATH + "usage").get(new GenericType<AppListResponse<AppUsageDto>>() {});
    }

    public AppListResponse<AppConsentDto> getAppConsents() {
        return getResourceProvider().newJsonResource(BASE_PATH + "consent").get(new GenericType<AppListResponse<AppConsentDto>>() {});
    }
}

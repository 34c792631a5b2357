// Stands in for the migration plugin's REST resource of the app assessment.
package com.atlassian.migration.agent.rest;

import com.atlassian.migration.agent.dto.assessment.AppAssessmentStatsResponse;
import com.atlassian.migration.agent.dto.assessment.AppAssessmentUpdateRequest;
import com.atlassian.migration.agent.dto.assessment.AppConsentDto;
import com.atlassian.migration.agent.dto.assessment.AppListResponse;
import com.atlassian.migration.agent.dto.assessment.AppSummaryDto;
import com.atlassian.migration.agent.dto.assessment.AppUsageDto;
import com.atlassian.migration.agent.dto.assessment.AppUsageStatus;
import com.atlassian.migration.agent.entity.AppAssessmentProperty;
import com.atlassian.migration.agent.testsupport.appassessment.AppAssessmentInfoDTO;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import standin.StandIn;
import standin.Wiki;
import standin.migration.MigrationState;
import standin.migration.SpaceFigures;

/**
 * The assessment of apps: an entry per app key, made "Unassigned" by its first update, and the
 * listings of the installed apps other than the migration plugin, their usage and consents.
 */
@Path(MigrationState.REST + "app")
@Produces(MediaType.APPLICATION_JSON)
public class AppAssessmentResource {
    private static final String UNASSIGNED = "Unassigned";
    private static final String NEEDED = "Needed";
    private static final Set<String> MIGRATION_STATUSES = Set.of(NEEDED, "NotNeeded", UNASSIGNED);
    private static final int NOT_COUNTED = -1;

    private final MigrationState state;

    public AppAssessmentResource(MigrationState state) {
        this.state = state;
    }

    /**
     * Sets one property of the app's entry, making the entry when missing; an unknown property or
     * migration status answers 500. Answers the entry.
     */
    @POST
    @Path("update")
    public AppAssessmentInfoDTO update(AppAssessmentUpdateRequest request) {
        AppAssessmentProperty property = Arrays.stream(AppAssessmentProperty.values())
                .filter(candidate -> candidate.getName().equals(request.getProperty()))
                .findFirst().orElseThrow(() -> new WebApplicationException(500));
        if (property == AppAssessmentProperty.MIGRATION_STATUS && !MIGRATION_STATUSES.contains(request.getValue())) {
            throw new WebApplicationException(500);
        }
        AppAssessmentInfoDTO entry = state.getAssessments().computeIfAbsent(request.getAppKey(), key -> {
            AppAssessmentInfoDTO created = new AppAssessmentInfoDTO();
            created.appKey = key;
            created.migrationStatus = UNASSIGNED;
            return created;
        });
        switch (property) {
            case MIGRATION_STATUS:
                entry.migrationStatus = request.getValue();
                break;
            case MIGRATION_NOTES:
                entry.migrationNotes = request.getValue();
                break;
            case ALTERNATIVE_APP_KEY:
                entry.alternativeAppKey = request.getValue();
                break;
            default:
                state.getConsents().put(entry.appKey, request.getValue());
        }
        return entry;
    }

    /**
     * Records the consent of an app that has an entry, and answers the entry; 404 when none has.
     */
    @POST
    @Path("consent/update")
    public AppAssessmentInfoDTO updateConsent(AppAssessmentUpdateRequest request) {
        AppAssessmentInfoDTO entry = StandIn.found(state.getAssessments().get(request.getAppKey()));
        state.getConsents().put(request.getAppKey(), request.getValue());
        return entry;
    }

    @GET
    public AppListResponse<AppSummaryDto> apps() {
        return new AppListResponse<>(installedApps().stream()
                .map(plugin -> new AppSummaryDto(plugin.getKey(), plugin.getName(), migrationStatus(plugin.getKey())))
                .collect(Collectors.toList()));
    }

    @GET
    @Path("list/neededInCloud")
    public AppListResponse<AppSummaryDto> appsNeededInCloud() {
        return new AppListResponse<>(state.getAssessments().values().stream()
                .filter(entry -> NEEDED.equals(entry.migrationStatus))
                .map(entry -> {
                    Wiki.Plugin plugin = state.getWiki().getPlugins().get(entry.appKey);
                    return new AppSummaryDto(entry.appKey, plugin == null ? null : plugin.getName(), entry.migrationStatus);
                })
                .collect(Collectors.toList()));
    }

    @GET
    @Path("stats")
    public AppAssessmentStatsResponse stats() {
        List<Wiki.Plugin> apps = installedApps();
        return new AppAssessmentStatsResponse(apps.size(), apps.stream().filter(plugin -> NEEDED.equals(migrationStatus(plugin.getKey()))).count());
    }

    /**
     * Per installed app, the pages that use one of its macros and their distinct authors; -1 for
     * an app without macros.
     */
    @GET
    @Path("usage")
    public AppListResponse<AppUsageDto> usage() {
        return new AppListResponse<>(installedApps().stream().map(plugin -> {
            if (plugin.getMacros().isEmpty()) {
                return new AppUsageDto(plugin.getKey(), false, NOT_COUNTED, NOT_COUNTED, AppUsageStatus.SUCCESS);
            }
            List<Wiki.Content> pages = state.getWiki().getContents().values().stream()
                    .filter(content -> SpaceFigures.PAGE.equals(content.getType()) && content.getBody() != null)
                    .filter(page -> plugin.getMacros().stream().anyMatch(macro -> page.getBody().contains("ac:name=\"" + macro + "\"")))
                    .collect(Collectors.toList());
            int users = (int) pages.stream().map(Wiki.Content::getAuthor).distinct().count();
            return new AppUsageDto(plugin.getKey(), true, pages.size(), users, AppUsageStatus.SUCCESS);
        }).collect(Collectors.toList()));
    }

    @GET
    @Path("consent")
    public AppListResponse<AppConsentDto> consents() {
        return new AppListResponse<>(state.getConsents().entrySet().stream()
                .map(consent -> new AppConsentDto(consent.getKey(), consent.getValue()))
                .collect(Collectors.toList()));
    }

    private List<Wiki.Plugin> installedApps() {
        return state.getWiki().getPlugins().values().stream()
                .filter(plugin -> !Wiki.MIGRATION_PLUGIN_KEY.equals(plugin.getKey()))
                .collect(Collectors.toList());
    }

    private String migrationStatus(String appKey) {
        AppAssessmentInfoDTO entry = state.getAssessments().get(appKey);
        return entry == null ? UNASSIGNED : entry.migrationStatus;
    }
}

/*
 * Smoke tests for the app-assessment read endpoints, each going through an
 * AppAssessmentRestComponent built from the admin session before every test. They check that the
 * plugin and usage lists are non-empty, that stats come back, and that the consent list is empty
 * on this instance.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.migration.agent.dto.assessment.AppAssessmentStatsResponse;
import com.atlassian.migration.agent.dto.assessment.AppConsentDto;
import com.atlassian.migration.agent.dto.assessment.AppListResponse;
import com.atlassian.migration.agent.dto.assessment.AppSummaryDto;
import com.atlassian.migration.agent.dto.assessment.AppUsageDto;
import com.atlassian.migration.agent.dto.assessment.AppUsageStatus;

import it.rest.com.atlassian.migration.agent.rest.AppAssessmentRestComponent;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class AppAssessmentUsageRestAcceptanceTest {
    /**
     * Static injected client; setup takes a fresh admin session from it for each test.
     */
    @Inject private static ConfluenceRestClient restClient;
        private AppAssessmentRestComponent appAssessmentRestComponent;

    @Before
    public void setup() {
        appAssessmentRestComponent = new AppAssessmentRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canGetAppAssessmentPlugins() {
        AppListResponse<AppSummaryDto> responseModel = appAssessmentRestComponent.getPlugins();

        assertThat(responseModel).isNotNull();
        assertThat(responseModel.getApps()).isNotEmpty();
    }

    @Test
    public void canGetAppAssessmentStats() {
        AppAssessmentStatsResponse responseModel = appAssessmentRestComponent.getAppAssessmentStats();
        assertThat(responseModel).isNotNull();
    }

    @Test
    public void canGetAppUsageStats() {
        AppListResponse<AppUsageDto> model = appAssessmentRestComponent.getAppUsageStats();

        assertThat(model).isNotNull();
        assertThat(model.getApps()).isNotEmpty();

        // anySatisfy passes if at least one listed app meets every assertion in the block, so
        // other apps may report other values. The backdoor app is expected to have no macros, -1
        // for both pages and users, and SUCCESS status.
        assertThat(model.getApps()).anySatisfy(app -> {
            assertThat(app.isHasMacros()).isFalse();
            assertThat(app.getKey()).isEqualTo("com.atlassian.migration.agent.backdoor");
            assertThat(app.getPages()).isEqualTo(-1);
            assertThat(app.getUsers()).isEqualTo(-1);
            assertThat(app.getStatus()).isEqualTo(AppUsageStatus.SUCCESS);
        });
    }

    @Test
    public void canGetAppConsents() {
        AppListResponse<AppConsentDto> model = appAssessmentRestComponent.getAppConsents();

        assertThat(model).isNotNull();
        // This relies on the instance holding no app consent entries when the test runs.
        assertThat(model.getApps()).isEmpty();
    }
}

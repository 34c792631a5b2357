/*
 * Acceptance tests for the app-assessment REST update endpoint, run as the admin user. Each update
 * test posts an AppAssessmentUpdateRequest (app key, property name, value) through
 * performRequestAndExpectHttpCode and checks the HTTP status. It then reads the stored entry back
 * through the backdoor component via getAppInfo and asserts its fields. The create tests use fixed
 * keys, while the overwrite tests use randomAppKey so that both writes hit one fresh entry. Two
 * other tests call the consent-update and neededInCloud endpoints directly and check only the
 * status code.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.migration.agent.dto.assessment.AppAssessmentUpdateRequest;
import com.atlassian.migration.agent.entity.AppAssessmentProperty;
import com.atlassian.migration.agent.testsupport.appassessment.AppAssessmentInfoDTO;

import io.restassured.http.ContentType;

import it.rest.com.atlassian.migration.agent.rest.BackdoorRestComponent;
import it.rest.com.atlassian.migration.agent.rule.RetryRule;

import javax.inject.Inject;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.http.HttpStatus;

import static io.restassured.RestAssured.given;
import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class AppAssessmentRestAcceptanceTest {

    /**
     * Static and filled by injection under MigrationRestTestRunner; setup reads its admin session,
     * so it must be set before the first test runs.
     */
    @Inject
    private static ConfluenceRestClient restClient;
    /**
     * Built by the first setup call that finds it null; getAppInfo reads every entry through it.
     */
    private BackdoorRestComponent backdoorComponent;

    private static final String ADMIN_USER = "admin";
    private static final String ADMIN_PASS = "admin";

    /**
     * A valid migration-status value, used both as request input and as the expected stored
     * status.
     */
    private static final String NEEDED = "Needed";

    /**
     * Every test runs under RetryRule, constructed with 3.
     */
    @Rule
    public RetryRule retryRule = new RetryRule(3);

    @Before
    public void setup() {
        if (backdoorComponent == null) {
            backdoorComponent = new BackdoorRestComponent(restClient.getAdminSession());
        }
    }

    @Test
    public void shouldCreateAppAssessmentInfoForGivenStatus() throws InterruptedException {
        String appKey = "com.atlassian.backdoor.new.app.with.status";
        AppAssessmentUpdateRequest request = new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.MIGRATION_STATUS.getName(),
                NEEDED);

        performRequestAndExpectHttpCode(request, HttpStatus.OK);

        // getAppInfo keeps reading until the key appears, so the assertions below run only once
        // the backdoor lists the entry.
        AppAssessmentInfoDTO appInfo = getAppInfo(appKey);
        assertThat(appInfo.migrationStatus).isEqualTo(NEEDED);
        // Only the status was sent, so notes and alternative key must be absent; isNullOrEmpty
        // accepts either null or an empty string.
        assertThat(appInfo.migrationNotes).isNullOrEmpty();
        assertThat(appInfo.alternativeAppKey).isNullOrEmpty();
    }

    @Test
    public void shouldCreateAppAssessmentInfoForGivenNotes() throws InterruptedException {
        String appKey = "com.atlassian.backdoor.new.app.with.notes";

        performRequestAndExpectHttpCode(
                new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.MIGRATION_NOTES.getName(), "these notes are cool"),
                HttpStatus.OK);

        AppAssessmentInfoDTO appInfo = getAppInfo(appKey);
        // When no status was ever posted for the key, the test expects the stored status to read
        // Unassigned.
        assertThat(appInfo.migrationStatus).isEqualTo("Unassigned");
        assertThat(appInfo.migrationNotes).isEqualTo("these notes are cool");
        assertThat(appInfo.alternativeAppKey).isNullOrEmpty();
    }

    @Test
    public void shouldCreateAppAssessmentInfoForGivenAlternativeApp() throws InterruptedException {
        String appKey = "com.atlassian.backdoor.new.app.with.alternative.app";

        performRequestAndExpectHttpCode(new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.ALTERNATIVE_APP_KEY.getName(),
                "alternative.app.key"), HttpStatus.OK);

        AppAssessmentInfoDTO appInfo = getAppInfo(appKey);
        assertThat(appInfo.migrationStatus).isEqualTo("Unassigned");
        assertThat(appInfo.migrationNotes).isNullOrEmpty();
        assertThat(appInfo.alternativeAppKey).isEqualTo("alternative.app.key");
    }

    @Test
    public void shouldUpdateNotesInAppAssessmentInfo() throws InterruptedException {
        // A random key gives this test its own entry, so the first write creates it and the second
        // must overwrite it, with no data left by other tests or earlier runs.
        String appKey = randomAppKey();

        performRequestAndExpectHttpCode(
                new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.MIGRATION_NOTES.getName(), "previous notes"),
                HttpStatus.OK);

        assertThat(getAppInfo(appKey).migrationNotes).isEqualTo("previous notes");

        // A second POST to the same key and property; the read-back must show the new value
        // replacing the old one.
        performRequestAndExpectHttpCode(
                new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.MIGRATION_NOTES.getName(), "updated notes"),
                HttpStatus.OK);
        assertThat(getAppInfo(appKey).migrationNotes).isEqualTo("updated notes");
    }

    @Test
    public void shouldUpdateStatusInAppAssessmentInfo() throws InterruptedException {
        String appKey = randomAppKey();

        performRequestAndExpectHttpCode(
                new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.MIGRATION_STATUS.getName(), "NotNeeded"),
                HttpStatus.OK);
        assertThat(getAppInfo(appKey).migrationStatus).isEqualTo("NotNeeded");

        performRequestAndExpectHttpCode(
                new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.MIGRATION_STATUS.getName(), NEEDED), HttpStatus.OK);
        assertThat(getAppInfo(appKey).migrationStatus).isEqualTo(NEEDED);
    }

    @Test
    public void shouldUpdateAlternativeAppInAppAssessmentInfo() throws InterruptedException {
        String appKey = randomAppKey();
        performRequestAndExpectHttpCode(
                new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.ALTERNATIVE_APP_KEY.getName(), "prev.alternate.app"),
                HttpStatus.OK);
        assertThat(getAppInfo(appKey).alternativeAppKey).isEqualTo("prev.alternate.app");

        performRequestAndExpectHttpCode(
                new AppAssessmentUpdateRequest(appKey, AppAssessmentProperty.ALTERNATIVE_APP_KEY.getName(), "updated.alternate.app"),
                HttpStatus.OK);
        assertThat(getAppInfo(appKey).alternativeAppKey).isEqualTo("updated.alternate.app");
    }

    /**
     * An unknown property name is expected to fail with 500 rather than a 4xx, whatever the value.
     */
    @Test
    public void shouldReturnServerErrorOnIncorrectProperty() throws InterruptedException {
        AppAssessmentUpdateRequest request = new AppAssessmentUpdateRequest(randomAppKey(), "no such property",
                "even for such a nice value");
        performRequestAndExpectHttpCode(request, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * A known property given a value outside the allowed statuses is also expected to fail with
     * 500.
     */
    @Test
    public void shouldReturnServerErrorOnIncorrectStatus() throws InterruptedException {
        AppAssessmentUpdateRequest request = new AppAssessmentUpdateRequest(randomAppKey(),
                AppAssessmentProperty.MIGRATION_STATUS.getName(), "no such status");

        performRequestAndExpectHttpCode(request, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Test
    public void shouldReturn404WhenAppKeyNotFound() {
        // This targets the consent-update endpoint rather than getAppAssessmentUrl; a key with no
        // assessment entry is expected to give 404.
        String url = System.getProperty("baseurl.confluence") + "/rest/migration/latest/app/consent/update";
        AppAssessmentUpdateRequest request = new AppAssessmentUpdateRequest("nonExistentKey",
                AppAssessmentProperty.CONSENT_STATUS.getName(),
                "Given");

        given().contentType("application/json")
                .auth()
                .preemptive()
                .basic(ADMIN_USER, ADMIN_PASS)
                .accept(ContentType.JSON)
                .body(request)
                .when()
                .post(url)
                .then()
                .statusCode(404);
    }

    /**
     * Only checks that the GET answers 200; the response body is not inspected.
     */
    @Test
    public void shouldPerformAppsNeededInCloud() {
        String url = System.getProperty("baseurl.confluence") + "/rest/migration/latest/app/list/neededInCloud";

        given().contentType("application/json")
                .auth()
                .preemptive()
                .basic(ADMIN_USER, ADMIN_PASS)
                .accept(ContentType.JSON)
                .when()
                .get(url)
                .then()
                .statusCode(200);
    }

    /**
     * Posts the request as JSON with preemptive basic auth, so the credentials go out with the
     * first request and not after a challenge. RestAssured fails the test if the status differs
     * from expectedResponseCode.
     */
    private void performRequestAndExpectHttpCode(AppAssessmentUpdateRequest request, HttpStatus expectedResponseCode) {
        given().contentType("application/json")
                .auth()
                .preemptive()
                .basic(ADMIN_USER, ADMIN_PASS)
                .accept(ContentType.JSON)
                .body(request)
                .when()
                .post(getAppAssessmentUrl())
                .then()
                .statusCode(expectedResponseCode.value());
    }

    private String getAppAssessmentUrl() {
        // The base URL comes from the baseurl.confluence system property; if that is unset, string
        // concatenation makes the URL start with null.
        return System.getProperty("baseurl.confluence") + "/rest/migration/latest/app/update";
    }

    private String randomAppKey() {
        // Ten characters drawn from 36 lowercase letters and digits, e.g.
        // com.atlassian.backdoor.k3x9a0pq2z, which gives 36^10 possible suffixes.
        return "com.atlassian.backdoor." + RandomStringUtils.random(10, "abcdefghijklmnopqrstuvwxyz1234567890");
    }

    // Keeps polling the backdoor until the entry for the given key shows up
    private AppAssessmentInfoDTO getAppInfo(String appKey) {
        // Each call fetches the full entry list and takes any entry whose appKey matches exactly.
        // On a miss it yields the thread and recurses, so it returns only a found entry and never
        // null.
        return backdoorComponent.getAppAssessmentEntries()
                .stream()
                .filter(entry -> entry.appKey.equals(appKey))
                .findAny()
                .orElseGet(() -> {
                    Thread.yield();
                    return getAppInfo(appKey);
                });
    }
}

package it.rest.com.atlassian.migration.agent.rule;

import com.google.common.collect.ImmutableMap;

import io.restassured.RestAssured;

import it.rest.com.atlassian.migration.agent.MigrationRestTestRunner;

import java.util.Collections;

import org.hamcrest.Matchers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The answers of the mock migration service that the migration flows do not reach, called over HTTP
 * as the space keys conflict check calls it.
 */
@RunWith(MigrationRestTestRunner.class)
public class MigrationServiceRuleTest {

    @Rule
    public final MigrationServiceRule migrationServiceRule = new MigrationServiceRule();

    @Test
    public void answersNoSpaceConflicts() {
        // The answer must match exactly, so a change in spacing or a new property in the mock's
        // JSON fails this test.
        RestAssured.given().contentType("application/json")
                .body(ImmutableMap.of("cloudId", "cloud", "spaceKeys", Collections.singletonList("KEY")))
                .post(migrationServiceRule.getServerUrl() + "/confluence/spaceconflicts")
                .then().statusCode(200).body(Matchers.equalTo("{\"spaceConflicts\":[]}"));
    }
}

/*
 * Acceptance test for the REST call that maps page ids to the keys of the spaces holding them. It
 * creates two spaces and three pages through the admin REST session, posts the page ids as a JSON
 * array, and checks the JSON object returned for each id. Every space it creates is recorded in a
 * list that the @After method walks to delete them after each test. A second test posts an empty
 * list with no credentials and expects 401.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.google.common.collect.ImmutableList;

import io.restassured.RestAssured;
import io.restassured.response.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MigrationRestTestRunner.class)
public class SpaceKeyResolverAcceptanceTest {
    private static final String SPACE_1 = "SPACE1";
    private static final String SPACE_2 = "SPACE2";

    @Inject
    private static ConfluenceRestClient restClient;

    /**
     * Built in a field initializer from the static client, so the runner must have injected
     * restClient before it creates the test instance, or this line throws a NullPointerException.
     */
    private ConfluenceRestSession session = restClient.getAdminSession();

    /**
     * JUnit 4 creates a new instance per test method, so this list only ever holds the spaces of
     * the current test.
     */
    private List<Space> createdSpaces = new ArrayList<>();

    @Test
    public void shouldResolveSpaceKeysForPageIds() {
        Space space1 = createSpace(SPACE_1);
        Space space2 = createSpace(SPACE_2);

        // Two pages share space1 and one sits in space2, so the response must map several ids to
        // the same key as well as tell the two spaces apart.
        long page1Id = createPage(space1).getId().asLong();
        long page2Id = createPage(space1).getId().asLong();
        long page3Id = createPage(space2).getId().asLong();

        // Preemptive basic auth sends the credentials with the first request instead of waiting
        // for a 401 challenge.
        Response response = RestAssured.given()
                .contentType("application/json")
                .auth()
                .preemptive()
                .basic("admin", "admin")
                .accept("application/json")
                .body(ImmutableList.of(page1Id, page2Id, page3Id))
                .post(getBaseUrl() + "/spaces/resolver/pages");

        // JSON object keys are strings, so each id is turned into a path; a page id of 123 becomes
        // the path "123", which must equal "SPACE1".
        response.then()
                .statusCode(200)
                .body(String.valueOf(page1Id), Matchers.equalTo(SPACE_1))
                .body(String.valueOf(page2Id), Matchers.equalTo(SPACE_1))
                .body(String.valueOf(page3Id), Matchers.equalTo(SPACE_2));
    }

    @Test
    public void shouldNotAllowAnonymous() {
        // No auth() call here, so the 401 must come from the request being unauthenticated,
        // whatever the body holds.
        RestAssured.given()
                .contentType("application/json")
                .accept("application/json")
                .body(ImmutableList.of())
                .post(getBaseUrl() + "/spaces/resolver/pages")
                .then()
                .statusCode(401);
    }

    /**
     * Registers the space for cleanup as soon as it exists, so a later failure in the test still
     * leaves it deleted.
     */
    private Space createSpace(String key) {
        Space space = session.spaceService().create(Space.builder()
                .key(key)
                .name(key)
                .build(),
                false
        );
        createdSpaces.add(space);
        return space;
    }

    /**
     * A random UUID title means no two pages in the same space ever share a title.
     */
    private Content createPage(Space space) {
        return session.contentService().create(Content
                .builder()
                .type(ContentType.PAGE)
                .space(space)
                .title(UUID.randomUUID().toString())
                .build());
    }

    @After
    public void cleanup() {
        // The keys SPACE1 and SPACE2 are fixed, so deleting them here lets the next test create
        // them again.
        createdSpaces.forEach(space -> session.spaceService().delete(space));
    }

    private String getBaseUrl() {
        // If the system property is unset, the URL starts with the text "null".
        return System.getProperty("baseurl.confluence") + "/rest/migration/latest";
    }
}

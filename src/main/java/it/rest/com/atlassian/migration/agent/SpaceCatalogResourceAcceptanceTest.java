/*
 * Acceptance tests for the space catalog search endpoint. They search by a cloud site's id through
 * SpaceRestComponent on an admin session and check the paging fields and the spaces returned. The
 * fixtures create three spaces the user may use, put a page and an attachment in the first one,
 * and build a plan that links all three spaces to the site. One test searches by one space's exact
 * name. The other searches with a shared term and looks each fixture space up by key.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.fixtures.AttachmentFixture;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.test.stateless.rules.FlushIndexQueueRule;

import it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture;
import it.rest.com.atlassian.migration.agent.fixture.PlanFixture;
import it.rest.com.atlassian.migration.agent.model.SpaceSearchResult;
import it.rest.com.atlassian.migration.agent.rest.SpaceRestComponent;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.atlassian.confluence.test.stateless.fixtures.AttachmentFixture.attachmentFixture;
import static com.atlassian.confluence.test.stateless.fixtures.PageFixture.pageFixture;
import static com.atlassian.confluence.test.stateless.fixtures.SpaceFixture.spaceFixture;
import static com.atlassian.confluence.test.stateless.fixtures.UserFixture.userFixture;
import static it.rest.com.atlassian.migration.agent.asserts.ProgressAssert.assertProgress;
import static it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture.cloudSiteFixture;
import static it.rest.com.atlassian.migration.agent.fixture.PlanFixture.planFixture;
import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class SpaceCatalogResourceAcceptanceTest {

    @ClassRule
    public static final FlushIndexQueueRule flushIndexQueueRule = new FlushIndexQueueRule();

    @Inject
    private static ConfluenceRestClient restClient;

    @Fixture
    private static final UserFixture userFixture = userFixture().build();
    @Fixture
    private static final SpaceFixture space1Fixture = spaceFixture()
            .permission(userFixture, SpacePermission.REGULAR_PERMISSIONS).build();
    @Fixture
    private static final SpaceFixture space2Fixture = spaceFixture()
            .permission(userFixture, SpacePermission.REGULAR_PERMISSIONS).build();
    @Fixture
    private static final SpaceFixture space3Fixture = spaceFixture()
            .permission(userFixture, SpacePermission.REGULAR_PERMISSIONS).build();
    @Fixture
    private static final PageFixture pageFixture = pageFixture()
            .author(userFixture)
            .space(space1Fixture)
            .content("Lorem ipsum dolor sit amet")
            .title("Page1")
            .build();
    @Fixture
    private static AttachmentFixture attachmentFixture = attachmentFixture()
            .parent(pageFixture)
            .title("Test attachment")
            .uploader(userFixture)
            .fromClasspath("test-migration-attachment.txt")
            .build();
    /**
     * The random id keeps the site distinct on each class load; its cloud id scopes every search
     * below.
     */
    @Fixture
    private static final CloudSiteFixture siteFixture = cloudSiteFixture()
            .id(UUID.randomUUID().toString())
            .token("test token")
            .url("http://test.atlassian.net")
            .build();
    /**
     * The plan links all three fixture spaces to the site that the searches use.
     */
    @Fixture
    private static PlanFixture planFixture = planFixture()
            .name("Test plan")
            .site(siteFixture)
            .addSpace(space1Fixture)
            .addSpace(space2Fixture)
            .addSpace(space3Fixture)
            .build();

    private SpaceRestComponent spaceRestComponent;

    @Before
    public void setup() {
        // A fresh component is built per test on the admin session.
        this.spaceRestComponent = new SpaceRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canSearchASpecificSpace() {
        // The arguments after the query are echoed back below as start index 0 and page size 20.
        // Searching by space1's exact name should match that one space only.
        SpaceSearchResult searchResult = spaceRestComponent.search(siteFixture.get().getCloudId(), space1Fixture.get().getName(), "ALL", 0, 20);
        assertThat(searchResult.getPageSize()).isEqualTo(20);
        assertThat(searchResult.getStartIndex()).isEqualTo(0);
        assertThat(searchResult.getTotal()).isEqualTo(1);

        it.rest.com.atlassian.migration.agent.model.Space space = searchResult.getSpaces().get(0);
        // space1 holds the only page and attachment, and its estimate is expected to be exactly
        // one second with progress still ready.
        assertThat(space.getMigrationEstimateSeconds()).isEqualTo(1);
        assertThat(space.getKey()).isEqualTo(space1Fixture.get().getKey());
        assertThat(space.getName()).isEqualTo(space1Fixture.get().getName());
        assertProgress(space.getProgress()).isReady();
    }

    @Test
    public void canSearchAllSpaces() {
        SpaceSearchResult searchResult = spaceRestComponent.search(siteFixture.get().getCloudId(), "Test", "ALL", 0, 20);
        assertThat(searchResult.getPageSize()).isEqualTo(20);
        assertThat(searchResult.getStartIndex()).isEqualTo(0);
        // The total is only bounded below by 3, because other spaces matching "Test" may exist on
        // the instance. The three fixture spaces are therefore checked one by one.
        assertThat(searchResult.getTotal()).isGreaterThanOrEqualTo(3);

        // Collectors.toMap throws IllegalStateException on a repeated key, so two results with the
        // same space key would fail the test here.
        final Map<String, it.rest.com.atlassian.migration.agent.model.Space> foundSpacesByKeys = searchResult.getSpaces()
                .stream()
                .collect(Collectors.toMap(it.rest.com.atlassian.migration.agent.model.Space::getKey, Function.identity()));

        Arrays.asList(
                space1Fixture.get(),
                space2Fixture.get(),
                space3Fixture.get()).forEach(createdSpace -> {
            // A fixture space missing from the first page of 20 results gives null here and fails
            // the next assertion.
            it.rest.com.atlassian.migration.agent.model.Space foundSpace = foundSpacesByKeys.get(createdSpace.getKey());
            assertThat(foundSpace).isNotNull();
            assertThat(foundSpace.getName()).isEqualTo(createdSpace.getName());
            // One upper bound of 2 seconds covers all three spaces, whether or not they hold
            // content.
            assertThat(foundSpace.getMigrationEstimateSeconds()).isLessThanOrEqualTo(2);
        });
    }
}

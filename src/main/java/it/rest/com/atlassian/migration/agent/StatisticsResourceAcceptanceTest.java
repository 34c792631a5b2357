/*
 * Acceptance test for the server statistics REST resource. Static fixtures set up one user with
 * regular permissions in three spaces, three pages across two of those spaces, a blog post, and
 * two attachments filled with random bytes. The test reads the statistics through
 * StatisticsRestComponent on an admin session and checks migration time estimates, instance
 * counts, the content summary and bandwidth. Most checks are lower bounds rather than exact
 * values, so they also hold on an instance that has other content.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.fixtures.AttachmentFixture;
import com.atlassian.confluence.test.stateless.fixtures.BlogPostFixture;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;

import it.rest.com.atlassian.migration.agent.model.ContentSummary;
import it.rest.com.atlassian.migration.agent.model.InstanceStats;
import it.rest.com.atlassian.migration.agent.model.ServerStats;
import it.rest.com.atlassian.migration.agent.rest.StatisticsRestComponent;

import java.time.Duration;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static java.time.Duration.ofSeconds;
import static org.apache.commons.lang3.RandomUtils.nextBytes;
import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class StatisticsResourceAcceptanceTest {
    private static final String DUMMY_CONTENT = "Lorem ipsum dolor sit amet";
    @Inject
    private static ConfluenceRestClient restClient;

    /**
     * The single user gets regular permissions in all three spaces and is the author or uploader
     * of every fixture below.
     */
    @Fixture
    private static UserFixture user = UserFixture.userFixture().build();
    @Fixture
    private static SpaceFixture space = SpaceFixture.spaceFixture().permission(user, SpacePermission.REGULAR_PERMISSIONS).build();
    @Fixture
    private static SpaceFixture dummySpace = SpaceFixture.spaceFixture().permission(user, SpacePermission.REGULAR_PERMISSIONS).build();
    /**
     * This space gets no pages, blogs or attachments, so it adds only to the space count.
     */
    @Fixture
    private static SpaceFixture emptySpace = SpaceFixture.spaceFixture().permission(user, SpacePermission.REGULAR_PERMISSIONS).build();
    @Fixture
    private static PageFixture firstPage = PageFixture.pageFixture().author(user).space(space).content(DUMMY_CONTENT).title("Page1").build();
    @Fixture
    private static PageFixture secondPage = PageFixture.pageFixture().author(user).space(space).content(DUMMY_CONTENT).title("Page2").build();
    /**
     * The third page goes into dummySpace, so the page count spans more than one space.
     */
    @Fixture
    private static PageFixture thirdPage = PageFixture.pageFixture().author(user).space(dummySpace).content(DUMMY_CONTENT).title("Page3").build();
    @Fixture
    private static BlogPostFixture blogPost = BlogPostFixture.blogFixture().author(user).space(space).content(DUMMY_CONTENT).title("Blog1").build();
    /**
     * The attachments hang off the first and second page, and their contents are random bytes of
     * 1025 and 512 bytes respectively.
     */
    @Fixture
    private static AttachmentFixture attachment1 = AttachmentFixture.attachmentFixture().parent(firstPage).title("image1").contentType("image/png").uploader(user).bytes(nextBytes(1025)).build();
    @Fixture
    private static AttachmentFixture attachment2 = AttachmentFixture.attachmentFixture().parent(secondPage).title("image2").contentType("application/pdf").uploader(user).bytes(nextBytes(512)).build();
    /**
     * Rebuilt in setUp before each test from a fresh admin session.
     */
    private StatisticsRestComponent statisticComponent;

    @Before
    public void setUp() {
        statisticComponent = new StatisticsRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canGetServerStats() {
        ServerStats stats = statisticComponent.getServerStats();
        // Both totals only need to exceed a bound: more than one second for spaces and more than
        // two seconds for users and groups.
        assertThat(stats.getTotalSpaceMigrationTime()).isGreaterThan(ofSeconds(1));
        assertThat(stats.getTotalUserGroupMigrationTime()).isGreaterThan(ofSeconds(2));
        // isEqualByComparingTo compares the Durations with compareTo, so the base time must be
        // exactly 261480 ms.
        assertThat(stats.getBaseMigrationTime()).isEqualByComparingTo(Duration.ofMillis(261480L));
        InstanceStats instanceStats = stats.getInstanceStats();
        assertThat(instanceStats).isNotNull();
        // These are minimums because the instance may hold other data. Users need at least two,
        // the fixture user plus the admin account the session uses. Pages need at least the three
        // page fixtures.
        assertThat(instanceStats.getNumberOfSpaces()).isGreaterThanOrEqualTo(1);
        assertThat(instanceStats.getNumberOfUsers()).isGreaterThanOrEqualTo(2);
        assertThat(instanceStats.getNumberOfGroups()).isGreaterThanOrEqualTo(2);
        ContentSummary contentSummary = stats.getContentSummary();
        assertThat(contentSummary).isNotNull();
        assertThat(contentSummary.getNumberOfPages()).isGreaterThanOrEqualTo(3);
        assertThat(contentSummary.getNumberOfBlogs()).isGreaterThanOrEqualTo(1);
        // The lower bound of -1 accepts -1 as well as any non-negative bandwidth.
        assertThat(stats.getBandwidthKBS()).isGreaterThanOrEqualTo(-1);
    }
}

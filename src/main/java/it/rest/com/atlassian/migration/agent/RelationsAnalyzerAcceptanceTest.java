/*
 * Acceptance tests for the relations analysis REST endpoints. The fixtures build two spaces with
 * pages whose markup holds jira macros and a link to a page in the ds space. One test schedules an
 * analysis and polls its status until it completes. It then parses the results file named in the
 * status message into a SpaceRelationsGraph and checks its nodes and relations. The other test
 * checks that an anonymous session is refused by both endpoints. A site feature flag is enabled
 * before each test and disabled after it, so every test runs with the feature on.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.test.stateless.rules.FlushIndexQueueRule;
import com.atlassian.migration.agent.model.stats.AttachmentStats;
import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceNode;
import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceNodeStats;
import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceRelations;
import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceRelationsGraph;
import com.atlassian.migration.agent.service.portfolioanalyzer.service.RelationsAnalyzerRunner;
import com.sun.jersey.api.client.UniformInterfaceException;

import it.rest.com.atlassian.migration.agent.rest.RelationsAnalyzerRestComponent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.awaitility.Duration;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.atlassian.confluence.test.stateless.fixtures.PageFixture.pageFixture;
import static com.atlassian.confluence.test.stateless.fixtures.SpaceFixture.spaceFixture;
import static com.atlassian.confluence.test.stateless.fixtures.UserFixture.userFixture;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

@RunWith(MigrationRestTestRunner.class)
public class RelationsAnalyzerAcceptanceTest {

    /**
     * Base URL of the instance under test. It goes into the generated link markup and into the
     * expected nodes and relations, so the two must agree.
     */
    private static final String INSTANCE_URL = "http://localhost:1990/confluence";

    /**
     * As a JUnit class rule, it wraps the whole class once rather than each test.
     */
    @ClassRule
    public static final FlushIndexQueueRule flushIndexQueueRule = new FlushIndexQueueRule();

    @Inject
    private static ConfluenceRestClient restClient;

    @Fixture
    private static final UserFixture userFixture = userFixture().build();
    @Fixture
    private static final SpaceFixture space1Fixture = spaceFixture()
            .permission(userFixture, SpacePermission.REGULAR_PERMISSIONS)
            .keyPrefix("TEST")
            .build();
    @Fixture
    private static final SpaceFixture space2Fixture = spaceFixture()
            .permission(userFixture, SpacePermission.REGULAR_PERMISSIONS)
            .keyPrefix("PROJ")
            .build();
    /**
     * Two jira macros share one server id and one issue prefix, so the test expects them folded
     * into a single relation with count 2.
     */
    @Fixture
    private static final PageFixture page1Fixture = pageFixture()
            .author(userFixture)
            .space(space1Fixture)
            .title("TEST page")
            .content(buildMacroBodyData("https://remote-jira-kaszanka.com", "KEKW-1")
                    + buildMacroBodyData("https://remote-jira-kaszanka.com", "KEKW-2"), ContentRepresentation.STORAGE)
            .build();
    /**
     * A single macro pointing at a second server gives the count-1 relation expected for the PROJ
     * space.
     */
    @Fixture
    private static final PageFixture page2Fixture = pageFixture()
            .author(userFixture)
            .space(space2Fixture)
            .title("PROJ page")
            .content(buildMacroBodyData("https://remote-jira-cietrzew.com", "CIE-1"), ContentRepresentation.STORAGE)
            .build();
    /**
     * A link to a page in the ds space, supplied in editor form rather than storage form. The test
     * expects it to appear as a relation to ds on this instance.
     */
    @Fixture
    private static final PageFixture page3Fixture = pageFixture()
            .author(userFixture)
            .space(space1Fixture)
            .title("Local link TEST page")
            .content(buildConfluenceLink("ds", "Demonstration Space", "65539"),
                    ContentRepresentation.EDITOR)
            .build();

    private RelationsAnalyzerRestComponent relationsAnalyzerRestComponent;

    /**
     * Builds storage-format markup for a jira macro with serverId and key parameters. The values
     * are concatenated as-is, so they must not contain markup characters.
     */
    private static String buildMacroBodyData(String serverId, String key) {
        return "<ac:structured-macro ac:name=\"jira\"><ac:parameter ac:name=\"serverId\">" + serverId + "</ac:parameter>" +
               "<ac:parameter ac:name=\"key\">" + key + "</ac:parameter></ac:structured-macro>";
    }

    /**
     * Builds editor-format anchor markup for a page link. Spaces in the title become plus signs
     * only in the href path: "Demonstration Space" becomes "Demonstration+Space". The alias and
     * the link text keep the original title.
     */
    private static String buildConfluenceLink(String sourceSpaceKey, String sourcePageTitle, String contentId) {
        String formattedPage = sourcePageTitle.replace(" ", "+");

        return "<a class=\"confluence-link\" href=\"" + INSTANCE_URL + "/display/" + sourceSpaceKey + '/' + formattedPage + "\" "
                + "data-linked-resource-id=\"" + contentId + "\"  data-linked-resource-version=\"1\" "
                + "data-linked-resource-type=\"page\" data-linked-resource-default-alias=\"" + sourcePageTitle + "\" "
                + "data-base-url=\"" + INSTANCE_URL + "\">" + sourcePageTitle + "</a>";
    }

    @Before
    public void setup() {
        // The feature is switched on before each test, and cleanup switches it off again
        // afterwards.
        restClient.getAdminSession().darkFeature().enableSiteFeatures("migration-assistant.enable.relations.analysis");
        relationsAnalyzerRestComponent = new RelationsAnalyzerRestComponent(restClient.getAdminSession());
    }

    @After
    public void cleanup() {
        restClient.getAdminSession().darkFeature().disableSiteFeature("migration-assistant.enable.relations.analysis");
    }

    @Test
    public void cantAccessEndpointsIfAnonymousSession() {
        // Replaces the admin-backed component from setup with one on the anonymous session. Both
        // calls below therefore go out unauthenticated and must fail with HTTP 401.
        relationsAnalyzerRestComponent = new RelationsAnalyzerRestComponent(restClient.getAnonymousSession());

        UniformInterfaceException scheduleAnalysisException = Assert.assertThrows(
                UniformInterfaceException.class, () -> relationsAnalyzerRestComponent.scheduleRelationsAnalysis());
        UniformInterfaceException getStatusException = Assert.assertThrows(
                UniformInterfaceException.class, () -> relationsAnalyzerRestComponent.getRelationsAnalysisStatus());

        assertThat(scheduleAnalysisException.getResponse().getStatus()).isEqualTo(401);
        assertThat(getStatusException.getResponse().getStatus()).isEqualTo(401);
    }

    @Test
    public void buildsSpaceRelationsDataProperly() throws IOException {
        // These are the expected statistics. The ds space stats include attachments and drafts,
        // while both fixture spaces expect none.
        AttachmentStats dsSpaceAttachmentStats = AttachmentStats.builder().averageSize(47771).minimumSize(2131).maximumSize(471208).totalSize(955420).build();
        SpaceNodeStats testSpaceStats = SpaceNodeStats.builder().numberOfPages(3).numberOfBlogs(0).numberOfAttachments(0).numberOfDrafts(0).attachmentStats(AttachmentStats.ZERO).build();
        SpaceNodeStats projSpaceStats = SpaceNodeStats.builder().numberOfPages(2).numberOfBlogs(0).numberOfAttachments(0).numberOfDrafts(0).attachmentStats(AttachmentStats.ZERO).build();
        SpaceNodeStats dsSpaceStats = SpaceNodeStats.builder().numberOfPages(10).numberOfDrafts(13).numberOfBlogs(0).numberOfAttachments(20).attachmentStats(dsSpaceAttachmentStats).build();

        // Order does not matter here, because the comparison below ignores element order as well
        // as the key and lastModified fields.
        SpaceNode[] expectedNodes = {
            new SpaceNode(space1Fixture.get().getKey(), INSTANCE_URL, 3, testSpaceStats, false, 0),
            new SpaceNode("ds", INSTANCE_URL, 21, dsSpaceStats, false, 0),
            new SpaceNode(space2Fixture.get().getKey(), INSTANCE_URL, 2, projSpaceStats, false, 0)
        };

        // Each target joins a base URL and a space key or issue prefix with a colon. Sources are
        // ignored by the comparison below, so the source given in each entry does not affect the
        // result.
        SpaceRelations[] expectedRelations = {
            new SpaceRelations(space2Fixture.get().getKey(), INSTANCE_URL + ":ds", 1L),
            new SpaceRelations("PROJ", "https://remote-jira-cietrzew.com:CIE", 1L),
            new SpaceRelations(space1Fixture.get().getKey(), "https://remote-jira-kaszanka.com:KEKW", 2L),
        };

        SpaceRelationsGraph graph = scheduleAndGetResults();

        assertThat(graph).isNotNull();
        Set<SpaceNode> actualNodes = graph.getNodes();
        List<SpaceRelations> actualRelations = graph.getRelations();

        assertThat(actualNodes).isNotNull();
        assertThat(actualRelations).isNotNull();
        assertThat(actualNodes.size()).isEqualTo(3);
        // Key and lastModified are left out of the comparison; every other field, stats included,
        // must match.
        assertThat(actualNodes).usingElementComparatorIgnoringFields("key", "lastModified").containsExactlyInAnyOrder(expectedNodes);
        assertThat(actualRelations.size()).isEqualTo(3);
        assertThat(actualRelations).usingElementComparatorIgnoringFields("source").containsExactlyInAnyOrder(expectedRelations);
    }

    private SpaceRelationsGraph scheduleAndGetResults() throws IOException {
        // Scheduling only starts the run, and the status is polled below until it reports
        // COMPLETED.
        relationsAnalyzerRestComponent.scheduleRelationsAnalysis();
        // Polls every 100 ms for up to one minute. If COMPLETED is not seen in time, Awaitility
        // throws and the test fails.
        await().atMost(Duration.ONE_MINUTE)
                .with()
                .pollInterval(Duration.ONE_HUNDRED_MILLISECONDS)
                .until(() -> relationsAnalyzerRestComponent.getRelationsAnalysisStatus().getStatus() ==
                      RelationsAnalyzerRunner.Status.COMPLETED);

        // the results file path follows "path" in the status message
        String message = relationsAnalyzerRestComponent.getRelationsAnalysisStatus().getMessage();
        // Skips the four letters of "path" plus one following character, and drops the message's
        // last character. For example, if "path" starts at index 10 in a 40-character message, the
        // path spans indexes 15 through 38.
        String filePath = message.substring(message.indexOf("path") + 5, message.length() - 1);

        File resultsFile = new File(filePath);

        // The file content is parsed with the codehaus Jackson ObjectMapper straight into
        // SpaceRelationsGraph.
        return new ObjectMapper().reader(SpaceRelationsGraph.class)
                .readValue(FileUtils.readFileToString(resultsFile, StandardCharsets.UTF_8));
    }
}

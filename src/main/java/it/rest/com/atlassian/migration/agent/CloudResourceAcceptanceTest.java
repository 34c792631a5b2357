/*
 * Tests adding a cloud site through the nonce flow. Each add first obtains a nonce for the return
 * URL and redirect target, then posts the site with it, and the stored sites are read back. A
 * CloudSiteFixture with CLOUD_ID and CONTAINER_TOKEN backs the plan in the re-add case. Both
 * component objects are rebuilt from the admin session before each test.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.util.test.annotations.ExportedTestClass;

import it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture;
import it.rest.com.atlassian.migration.agent.model.CloudSite;
import it.rest.com.atlassian.migration.agent.model.Plan;
import it.rest.com.atlassian.migration.agent.rest.CloudRestComponent;
import it.rest.com.atlassian.migration.agent.rest.PlanRestComponent;

import java.util.Collection;
import java.util.Optional;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
@ExportedTestClass
public class CloudResourceAcceptanceTest {

    private static final String RETURN_URL = "https://test.local/wiki/";
    private static final String REDIRECT_TO = "planConfiguration";
    private static final String CLOUD_URL = "https://cloud.example/wiki";
    private static final String CLOUD_ID = "cloudId";
    private static final String CLOUD_ID2 = "cloudId2";
    private static final String CONTAINER_TOKEN = "containerToken";
    private static final String CONTAINER_TOKEN2 = "containerToken2";
    private static final String PLAN = "testPlan";

    @Inject
    private static ConfluenceRestClient restClient;
    @Fixture
    private static CloudSiteFixture siteFixture = CloudSiteFixture.cloudSiteFixture()
            .id(CLOUD_ID)
            .token(CONTAINER_TOKEN)
            .url(CLOUD_URL)
            .build();

    private CloudRestComponent cloudComponent;
    private PlanRestComponent planRestComponent;

    @Before
    public void setUp() {
        cloudComponent = new CloudRestComponent(restClient.getAdminSession());
        planRestComponent = new PlanRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canAddCloudSite() {
        String nonce = cloudComponent.getNonce(RETURN_URL, REDIRECT_TO);

        // Optional.empty() sends no edition; the next test passes one and expects it stored.
        cloudComponent.addCloudSite(CLOUD_URL, CLOUD_ID, CONTAINER_TOKEN, nonce, REDIRECT_TO, Optional.empty());

        Collection<CloudSite> newCloudSites = cloudComponent.getCloudSites();
        // hasSize(1) together with allMatch means exactly one site exists and it carries this URL
        // and id.
        assertThat(newCloudSites).hasSize(1).allMatch(site -> CLOUD_URL.equals(site.getCloudUrl()) && CLOUD_ID.equals(site.getCloudId()));
    }

    @Test
    public void canAddCloudSite_withEdition() {
        String nonce = cloudComponent.getNonce(RETURN_URL, REDIRECT_TO);

        cloudComponent.addCloudSite(CLOUD_URL, CLOUD_ID, CONTAINER_TOKEN, nonce, REDIRECT_TO, Optional.of("free"));

        Collection<CloudSite> newCloudSites = cloudComponent.getCloudSites();
        assertThat(newCloudSites)
                .hasSize(1)
                .allMatch(site -> CLOUD_URL.equals(site.getCloudUrl())
                        && CLOUD_ID.equals(site.getCloudId())
                        && "free".equals(site.getEdition())
                );
    }

    /**
     * Re-adding a site with the same URL but a new cloud id and token, while a plan refers to it,
     * must leave one site holding the new id, not a second entry.
     */
    @Test
    public void canReAddCloudSite() {
        String nonce = cloudComponent.getNonce(RETURN_URL, REDIRECT_TO);
        cloudComponent.addCloudSite(CLOUD_URL, CLOUD_ID, CONTAINER_TOKEN, nonce, REDIRECT_TO, Optional.empty());

        Plan plan = new Plan();
        plan.setName(PLAN);
        plan.setSite(siteFixture);
        // The plan points at siteFixture, which has the same URL and first cloud id as the site
        // just added.
        planRestComponent.addPlan(plan);

        // A fresh nonce is requested for the second add instead of reusing the first one.
        nonce = cloudComponent.getNonce(RETURN_URL, REDIRECT_TO);
        cloudComponent.addCloudSite(CLOUD_URL, CLOUD_ID2, CONTAINER_TOKEN2, nonce, REDIRECT_TO, Optional.empty());

        Collection<CloudSite> newCloudSites = cloudComponent.getCloudSites();
        assertThat(newCloudSites).hasSize(1).allMatch(site -> CLOUD_URL.equals(site.getCloudUrl()) && CLOUD_ID2.equals(site.getCloudId()));
    }
}

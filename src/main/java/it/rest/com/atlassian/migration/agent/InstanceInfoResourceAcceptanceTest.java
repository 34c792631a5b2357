/*
 * Checks that the server instance-info endpoint answers an admin REST call with a non-null result;
 * the REST component is rebuilt before the test from the injected static client.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;

import it.rest.com.atlassian.migration.agent.model.InstanceInfoResult;
import it.rest.com.atlassian.migration.agent.rest.InstanceInfoRestComponent;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.assertj.core.api.Assertions.assertThat;

@RunWith(MigrationRestTestRunner.class)
public class InstanceInfoResourceAcceptanceTest {

    /**
     * Injected and static, so setup reads the same client for every test.
     */
    @Inject
    private static ConfluenceRestClient restClient;
    private InstanceInfoRestComponent instanceInfoRestComponent;

    @Before
    public void setup() {
        this.instanceInfoRestComponent = new InstanceInfoRestComponent(restClient.getAdminSession());
    }

    @Test
    public void canGetInstanceInfo() {
        InstanceInfoResult result = instanceInfoRestComponent.getServerInstanceInfo();
        assertThat(result).isNotNull();
    }
}

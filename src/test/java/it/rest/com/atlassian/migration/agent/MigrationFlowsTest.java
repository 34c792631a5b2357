package it.rest.com.atlassian.migration.agent;

import it.rest.com.atlassian.migration.agent.rule.ResumeQueueBrokerJobRule;

import org.junit.Rule;
import org.junit.runner.RunWith;

/**
 * Runs the migration flows against the server with the queue broker job resumed: a space with one
 * attachment migrates through the mock media and migration services, and a failed import fails the
 * plan.
 */
@RunWith(MigrationRestTestRunner.class)
public class MigrationFlowsTest extends MigrationFlowsAcceptanceTest {

    /**
     * Applies around each inherited flow test, so each runs with the queue broker job resumed.
     */
    @Rule
    public ResumeQueueBrokerJobRule resumeQueueBrokerJobRule = new ResumeQueueBrokerJobRule();
}

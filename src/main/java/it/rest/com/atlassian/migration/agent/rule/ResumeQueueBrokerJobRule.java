/*
 * Resumes the migration plugin's queue broker scheduler job through an admin REST session before
 * each test and pauses it again afterwards, so the job runs only while a test is executing.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rest.api.scheduler.QuartzJob;
import com.atlassian.confluence.test.stateless.InjectableRule;

import javax.inject.Inject;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

@InjectableRule
@SuppressWarnings("CdiInjectionPointsInspection")
public class ResumeQueueBrokerJobRule extends TestWatcher {
    /**
     * The scheduler identifies the job by this name and group pair.
     */
    private static final QuartzJob QUEUE_BROKER_JOB = new QuartzJob() {
        @Override
        public String getName() {
            return "migration-plugin:queue-broker-job-id";
        }

        @Override
        public String getGroup() {
            return "DEFAULT";
        }
    };

    /**
     * Filled by injection; the rule needs it set before any test starts.
     */
    @Inject
    ConfluenceRestClient restClient;

    protected void starting(Description description){
        restClient.getAdminSession().scheduler().resumeJob(QUEUE_BROKER_JOB);
    }

    /**
     * TestWatcher calls this after each test whether it passed or failed, so the job is paused
     * even after a failure.
     */
    protected void finished(Description description){
        restClient.getAdminSession().scheduler().pauseJob(QUEUE_BROKER_JOB);
    }
}

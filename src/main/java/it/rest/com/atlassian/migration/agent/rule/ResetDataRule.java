/*
 * Class-level rule that, when it starts, calls reset on a backdoor REST component built from the
 * admin REST session. The tests then begin from whatever server state that reset leaves.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.stateless.InjectableRule;
import com.atlassian.confluence.test.stateless.rules.ClassRuleTestWatcher;

import it.rest.com.atlassian.migration.agent.rest.BackdoorRestComponent;

import javax.inject.Inject;

import org.junit.runner.Description;

@InjectableRule
public class ResetDataRule extends ClassRuleTestWatcher {

    @Inject
    ConfluenceRestClient restClient;

    @Override
    protected void starting(Description description) {
        new BackdoorRestComponent(restClient.getAdminSession()).reset();

    }
}

/*
 * Rule that turns off web sudo when a test starts. Unlike the per-node property rules, it makes
 * one call through the admin session's functest component.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.test.stateless.InjectableRule;

import javax.inject.Inject;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

@InjectableRule
public class DisableWebSudoRule extends TestWatcher {
    @Inject
    private ConfluenceRpcClient rpcClient;

    @Override
    protected void starting(Description description) {
        rpcClient.getAdminSession()
            .getFunctestComponent()
            .disableWebSudo();
    }
}

/*
 * Class-level rule that, when it starts, sets the system property skip.nonce.check to "true" on
 * each Confluence node through the admin RPC client. The property is not cleared when the rule
 * finishes.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.test.stateless.InjectableRule;
import com.atlassian.confluence.test.stateless.rules.ClassRuleTestWatcher;

import javax.inject.Inject;

import org.junit.runner.Description;

@InjectableRule
public class DisableNonceCheckRule extends ClassRuleTestWatcher {

    @Inject
    ConfluenceRpcClient rpcClient;

    @Override
    protected void starting(Description description) {
        rpcClient.forEachNodeAsAdmin(node -> {
            node.getFunctestComponent().setSystemProperty("skip.nonce.check", "true");
            return null;
        });
    }
}

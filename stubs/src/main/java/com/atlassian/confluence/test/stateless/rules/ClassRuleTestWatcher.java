// Stands in for the wiki server's test framework: a test watcher used as a class rule.
package com.atlassian.confluence.test.stateless.rules;

import org.junit.rules.TestWatcher;

/**
 * A TestWatcher meant to wrap a whole test class, so starting and finished run once for it.
 */
public abstract class ClassRuleTestWatcher extends TestWatcher {
}

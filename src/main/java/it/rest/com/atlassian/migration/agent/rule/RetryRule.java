/*
 * Wraps each test statement so that a failure is caught, logged and the statement run again. The
 * loop keeps only the most recent failure and rethrows it once the tries are spent, while the
 * first passing try returns at once.
 */
package it.rest.com.atlassian.migration.agent.rule;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a failing test again, up to the given number of tries in all, and throws the last failure
 * when every try failed.
 */
public class RetryRule implements TestRule {
    private static final Logger log = LoggerFactory.getLogger(RetryRule.class);

    private final int tries;

    public RetryRule(int tries) {
        this.tries = tries;
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Throwable lastFailure = null;
                for (int attempt = 1; attempt <= tries; attempt++) {
                    try {
                        base.evaluate();
                        // Returning here ends the loop on the first pass, so a passing test runs
                        // just once.
                        return;
                    } catch (Throwable failure) {
                        // With the throwable passed after the three placeholder values, SLF4J logs
                        // its stack trace too.
                        log.warn("{} failed on try {} of {}", description.getDisplayName(), attempt, tries, failure);
                        lastFailure = failure;
                    }
                }
                throw lastFailure;
            }
        };
    }
}

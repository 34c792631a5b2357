/*
 * Drives RetryRule directly, without a JUnit runner, by wrapping a hand-made statement that fails
 * a set number of times and counting its runs in an AtomicInteger.
 */
package it.rest.com.atlassian.migration.agent.rule;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The retry rule runs a failing test again until it passes or its tries are spent.
 */
public class RetryRuleTest {

    @Test
    public void passesWhenALaterTryPasses() throws Throwable {
        AtomicInteger runs = new AtomicInteger();

        // Runs 1 and 2 throw and run 3 passes, all within three tries, so evaluate returns
        // normally.
        new RetryRule(3).apply(failingTimes(2, runs), Description.EMPTY).evaluate();

        assertThat(runs).hasValue(3);
    }

    @Test
    public void throwsTheLastFailureWhenEveryTryFails() {
        AtomicInteger runs = new AtomicInteger();

        // Five failures outlast three tries, so runs 1 to 3 all throw and the rule rethrows the
        // third, failure 3.
        assertThatThrownBy(() -> new RetryRule(3).apply(failingTimes(5, runs), Description.EMPTY).evaluate())
                .hasMessage("failure 3");
        assertThat(runs).hasValue(3);
    }

    private static Statement failingTimes(int failures, AtomicInteger runs) {
        return new Statement() {
            @Override
            public void evaluate() {
                // The run number decides the outcome: runs up to failures throw, later runs
                // return.
                int run = runs.incrementAndGet();
                if (run <= failures) {
                    throw new AssertionError("failure " + run);
                }
            }
        };
    }
}

/*
 * AssertJ assertion for a Progress value, started through assertProgress and chained because each
 * check returns the same instance. Every check first calls isNotNull, so a null Progress fails
 * with a null message before any field is read. isReady combines three checks into the expected
 * state of progress that has not started.
 */
package it.rest.com.atlassian.migration.agent.asserts;

import it.rest.com.atlassian.migration.agent.model.Progress;

import java.time.Instant;

import org.assertj.core.api.AbstractAssert;

import static org.assertj.core.api.Assertions.assertThat;

public class ProgressAssert extends AbstractAssert<ProgressAssert, Progress> {

    /**
     * Private so that instances come only from assertProgress; AssertJ uses the class argument as
     * the type returned from its own chained checks.
     */
    private ProgressAssert(Progress progress) {
        super(progress, ProgressAssert.class);
    }

    public static ProgressAssert assertProgress(final Progress progress){
        return new ProgressAssert(progress);
    }

    public ProgressAssert hasStatus(Progress.Status status){
        isNotNull();
        assertThat(actual.getStatus()).isEqualTo(status);
        return this;
    }

    public ProgressAssert hasCompletionPercent(int percent) {
        isNotNull();
        assertThat(actual.getCompletionPercent()).isEqualTo(percent);
        return this;
    }

    public ProgressAssert hasStartTime(Instant startTime){
        isNotNull();
        assertThat(actual.getStartTime()).isEqualTo(startTime);
        return this;
    }

    public ProgressAssert hasEndTime(Instant endTime) {
        isNotNull();
        assertThat(actual.getEndTime()).isEqualTo(endTime);
        return this;
    }

    public ProgressAssert hasNoEndTime() {
        isNotNull();
        assertThat(actual.getEndTime()).isNull();
        return this;
    }

    public ProgressAssert hasMessage(String message) {
        isNotNull();
        assertThat(actual.getMessage()).isEqualTo(message);
        return this;
    }

    /**
     * Passes when the message is either null or an empty string, so it accepts both ways of
     * reporting no message.
     */
    public ProgressAssert hasNoMessage() {
        isNotNull();
        assertThat(actual.getMessage()).isNullOrEmpty();
        return this;
    }

    /**
     * Requires READY status, zero percent and no message; time fields are not checked, so callers
     * assert them separately if needed.
     */
    public ProgressAssert isReady() {
        hasStatus(Progress.Status.READY);
        hasCompletionPercent(0);
        hasNoMessage();
        return this;
    }
}

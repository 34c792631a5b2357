// Stands in for the wiki server's test framework: a value set up on the server once and torn down after the class.
package com.atlassian.confluence.test.stateless;

import com.atlassian.util.concurrent.Supplier;

import java.util.ArrayDeque;
import java.util.Deque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A value made on the server the first time it is asked for; the runner tears down every fixture
 * set up during a test class, newest first, after the class.
 */
public abstract class TestFixture<T> {
    private static final Logger log = LoggerFactory.getLogger(TestFixture.class);

    static Injector injector;
    private static final Deque<TestFixture<?>> setUpFixtures = new ArrayDeque<>();

    private boolean setUp;
    private T value;

    /**
     * Sets the fixture up on the first call: injects it, sets up its dependencies, then makes the
     * value. Later calls answer the same value.
     */
    public synchronized T get() {
        if (!setUp) {
            injector.inject(this);
            getDependencies().forEach(TestFixture::get);
            value = supplier().get();
            setUp = true;
            setUpFixtures.push(this);
        }
        return value;
    }

    protected abstract Supplier<T> supplier();

    protected abstract void teardown(T old);

    protected abstract Iterable<? extends TestFixture<?>> getDependencies();

    static void tearDownAll() {
        while (!setUpFixtures.isEmpty()) {
            setUpFixtures.pop().tearDown();
        }
    }

    private synchronized void tearDown() {
        try {
            teardown(value);
        } catch (RuntimeException e) {
            log.error("Failed to tear down {}", this, e);
        }
        setUp = false;
        value = null;
    }
}

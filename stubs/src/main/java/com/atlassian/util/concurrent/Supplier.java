// Stands in for the wiki server's concurrency utilities: a supplier of values.
package com.atlassian.util.concurrent;

/**
 * Supplies a value each time it is asked.
 */
@FunctionalInterface
public interface Supplier<T> {
    T get();
}

// Stands in for the wiki server's test framework: marks a test class that other builds may run.
package com.atlassian.confluence.util.test.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a test class as exported for other builds to run; it changes nothing in how it runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportedTestClass {
}

// Stands in for the wiki server's test framework: prepares the test environment around each test.
package com.atlassian.confluence.test.environment;

import org.junit.rules.ExternalResource;

/**
 * Has nothing to prepare: the stand-in server indexes content at once.
 */
public class TestEnvironmentRule extends ExternalResource {
}

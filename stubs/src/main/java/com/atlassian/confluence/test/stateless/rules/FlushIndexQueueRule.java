// Stands in for the wiki server's test framework: flushes the search index queue before a class.
package com.atlassian.confluence.test.stateless.rules;

import org.junit.rules.ExternalResource;

/**
 * Has nothing to flush: the stand-in server indexes content at once.
 */
public class FlushIndexQueueRule extends ExternalResource {
}

// Stands in for the wiki server's test framework: names a scheduled job.
package com.atlassian.confluence.test.rest.api.scheduler;

/**
 * A scheduled job, by name and group.
 */
public interface QuartzJob {
    String getName();

    String getGroup();
}

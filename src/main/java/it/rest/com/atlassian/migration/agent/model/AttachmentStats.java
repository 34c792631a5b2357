/*
 * Getter and setter holder for size statistics about attachments.
 */
package it.rest.com.atlassian.migration.agent.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AttachmentStats {
    private long averageSize;
    private long minimumSize;
    private long maximumSize;
    private long totalSize;
}

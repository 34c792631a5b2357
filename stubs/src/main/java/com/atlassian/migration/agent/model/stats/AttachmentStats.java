// Stands in for the migration plugin's API type: size figures of a set of attachments.
package com.atlassian.migration.agent.model.stats;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Attachment sizes in bytes; ZERO when there are no attachments.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AttachmentStats {
    public static final AttachmentStats ZERO = new AttachmentStats(0, 0, 0, 0);

    private long averageSize;
    private long minimumSize;
    private long maximumSize;
    private long totalSize;
}

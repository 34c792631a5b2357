// Stands in for the migration plugin's API type: content counts of a space in the relations graph.
package com.atlassian.migration.agent.service.portfolioanalyzer.model;

import com.atlassian.migration.agent.model.stats.AttachmentStats;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Content counts of a space, with its attachment sizes.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SpaceNodeStats {
    private long numberOfPages;
    private long numberOfBlogs;
    private long numberOfDrafts;
    private long numberOfAttachments;
    private AttachmentStats attachmentStats;
}

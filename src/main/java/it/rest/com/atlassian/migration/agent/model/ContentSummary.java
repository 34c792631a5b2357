/*
 * Content counts by type, with attachment size figures nested in one object.
 */
package it.rest.com.atlassian.migration.agent.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ContentSummary {
    private long numberOfPages;
    private long numberOfBlogs;
    private long numberOfDrafts;
    private long numberOfAttachments;

    private AttachmentStats attachments;
}

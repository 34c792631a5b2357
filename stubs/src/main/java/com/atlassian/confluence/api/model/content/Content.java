// Stands in for the wiki server's REST model: a page, blog post or attachment.
package com.atlassian.confluence.api.model.content;

import lombok.Builder;
import lombok.Getter;

/**
 * A piece of content; the id is set once the server has created it.
 */
@Getter
@Builder(toBuilder = true)
public class Content {
    private final ContentId id;
    private final ContentType type;
    private final Space space;
    private final String title;
    private final String body;
    private final ContentRepresentation representation;
}

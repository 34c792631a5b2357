// Stands in for the wiki server's REST model: the id of a piece of content.
package com.atlassian.confluence.api.model.content;

import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

/**
 * The numeric id of a piece of content.
 */
@EqualsAndHashCode
@RequiredArgsConstructor(staticName = "of")
public class ContentId {
    private final long id;

    public long asLong() {
        return id;
    }
}

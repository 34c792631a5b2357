// Stands in for the wiki server's REST model: the kind of a piece of content.
package com.atlassian.confluence.api.model.content;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The kind of a piece of content, with the name the server's REST API gives it.
 */
@Getter
@RequiredArgsConstructor
public enum ContentType {
    PAGE("page"),
    BLOG_POST("blogpost"),
    ATTACHMENT("attachment");

    private final String type;
}

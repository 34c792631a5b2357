// Stands in for the wiki server's REST model: the format of a content body.
package com.atlassian.confluence.api.model.content;

/**
 * The format a content body is written in.
 */
public enum ContentRepresentation {
    STORAGE,
    EDITOR
}

// Stands in for the wiki server's test framework: base class of the REST clients of an API area.
package com.atlassian.confluence.test.rest.api;

/**
 * Base of a REST client for one API area, making its requests through the session it was given.
 */
public class RestComponent {
    private final ConfluenceRestSession session;

    public RestComponent(ConfluenceRestSession session) {
        this.session = session;
    }

    protected ConfluenceRestSession getResourceProvider() {
        return session;
    }
}

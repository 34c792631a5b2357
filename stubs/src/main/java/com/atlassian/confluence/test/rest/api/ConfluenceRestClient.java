// Stands in for the wiki server's test framework: the REST client of one server.
package com.atlassian.confluence.test.rest.api;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Opens REST sessions on the server at a base URL; JSON goes both ways through Jackson 1, and
 * answers may carry properties the client does not know.
 */
public class ConfluenceRestClient {
    private static final String ADMIN = "admin";

    private final Client client;
    private final String baseUrl;

    public ConfluenceRestClient(String baseUrl) {
        ClientConfig config = new DefaultClientConfig();
        config.getSingletons().add(new JacksonJsonProvider(
                new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)));
        this.client = Client.create(config);
        this.baseUrl = baseUrl;
    }

    public ConfluenceRestSession getAdminSession() {
        return getSession(ADMIN, ADMIN);
    }

    public ConfluenceRestSession getAnonymousSession() {
        return new ConfluenceRestSession(client.resource(baseUrl));
    }

    /**
     * A session that sends the user's credentials with every request.
     */
    public ConfluenceRestSession getSession(String username, String password) {
        WebResource resource = client.resource(baseUrl);
        resource.addFilter(new HTTPBasicAuthFilter(username, password));
        return new ConfluenceRestSession(resource);
    }
}

/*
 * JUnit rule base that runs an in-process OkHttp MockWebServer while the rule is active and points
 * every Confluence node at it through a system property. before() installs a dispatcher that hands
 * each request to handleRequest, starts the server, then sets the property named in the
 * constructor to the server URL on each node via the admin RPC client. after() shuts the server
 * down and clears that property on each node. Subclasses override handleRequest and build replies
 * with ok, badReq and notFound. rpcClient must be injected before before() runs.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;

import java.io.IOException;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.rules.ExternalResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseMockWebServerRule extends ExternalResource {
    private static final Logger log = LoggerFactory.getLogger(BaseMockWebServerRule.class);

    /**
     * Field visibility ANY lets Jackson read and write the private fields of subclass request and
     * response classes that have no getters or setters.
     */
    static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);

    @Inject
    ConfluenceRpcClient rpcClient;

    private MockWebServer server;
    private String sysPropName;

    BaseMockWebServerRule(String sysPropName) {
        this.sysPropName = sysPropName;
    }

    @Override
    protected void before() {
        server = new MockWebServer();
        // The dispatcher is installed before start so that every request, including the first,
        // reaches handleRequest.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handleRequest(request);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            // A start failure becomes an AssertionError, so the test fails rather than running
            // with no server.
            throw new AssertionError("Failed to start MockWebServer", e);
        }
        // The property is set only after start, because getServerUrl needs the bound port.
        rpcClient.forEachNodeAsAdmin(node -> {
            node.getFunctestComponent().setSystemProperty(sysPropName, getServerUrl());
            return null;
        });
    }

    @Override
    protected void after() {
        super.after();
        // Shutdown errors are logged rather than thrown, so the property is still cleared on every
        // node.
        try {
            server.shutdown();
        } catch (Exception e) {
            log.error("Failed to shutdown mock server", e);
        }
        rpcClient.forEachNodeAsAdmin(node -> {
            node.getFunctestComponent().clearSystemProperty(sysPropName);
            return null;
        });
    }

    String getServerUrl() {
        String urlWithSlash = server.url("").toString();
        return urlWithSlash.substring(0, urlWithSlash.length() - 1);
    }

    MockResponse ok() {
        return new MockResponse().setResponseCode(Response.Status.OK.getStatusCode());
    }

    MockResponse badReq() {
        return new MockResponse().setResponseCode(Response.Status.BAD_REQUEST.getStatusCode());
    }

    MockResponse notFound() {
        return new MockResponse().setResponseCode(Response.Status.NOT_FOUND.getStatusCode());
    }

    Buffer safeBody(RecordedRequest request) throws IOException {
        final Buffer body = request.getBody();
        // A null body becomes an IOException, which subclasses catch and turn into a 400 reply.
        if (body == null) {
            throw new IOException("Request body is empty");
        }
        return body;
    }

    /**
     * Any request a subclass does not match gets a 404.
     */
    protected MockResponse handleRequest(RecordedRequest request) {
        return notFound();
    }
}

// Stands in for a running wiki server with the migration plugin: the server itself, and the main class that runs it alone.
package standin;

import com.atlassian.migration.agent.rest.AppAssessmentResource;
import com.atlassian.migration.agent.rest.BackdoorResource;
import com.atlassian.migration.agent.rest.CheckResource;
import com.atlassian.migration.agent.rest.CloudResource;
import com.atlassian.migration.agent.rest.IncorrectEmailResource;
import com.atlassian.migration.agent.rest.InstanceResource;
import com.atlassian.migration.agent.rest.PlanResource;
import com.atlassian.migration.agent.rest.RelationsAnalyzerResource;
import com.atlassian.migration.agent.rest.SaveCloudSiteAction;
import com.atlassian.migration.agent.rest.SpaceKeyResolverResource;
import com.atlassian.migration.agent.rest.SpaceResource;
import com.atlassian.migration.agent.rest.StatisticsResource;
import com.atlassian.migration.agent.rest.UserBaseScanResource;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.ws.rs.WebApplicationException;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.jaxrs.JsonMappingExceptionMapper;
import org.codehaus.jackson.jaxrs.JsonParseExceptionMapper;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.migration.MigrationRunner;
import standin.migration.MigrationState;

/**
 * The stand-in server at http://localhost:1990/confluence, on the JDK's HTTP server with Jersey 1.
 * Requests are handled one at a time under the Wiki's lock, which background work takes too.
 */
public final class StandIn {
    private static final Logger log = LoggerFactory.getLogger(StandIn.class);

    public static final int PORT = 1990;
    public static final String CONTEXT_PATH = "/confluence";

    private final HttpServer server;
    private final MigrationState state;
    private final MigrationRunner runner;

    private StandIn(HttpServer server, MigrationState state, MigrationRunner runner) {
        this.server = server;
        this.state = state;
        this.runner = runner;
    }

    public static StandIn start() throws IOException {
        Wiki wiki = new Wiki("http://localhost:" + PORT + CONTEXT_PATH);
        MigrationState state = new MigrationState(wiki);
        MigrationRunner runner = new MigrationRunner(state);

        ResourceConfig config = new DefaultResourceConfig();
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        config.getProperties().put(ResourceConfig.PROPERTY_CONTAINER_REQUEST_FILTERS, new AuthFilter(wiki));
        config.getSingletons().addAll(Arrays.asList(
                new JacksonJsonProvider(new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)),
                new JsonParseExceptionMapper(),
                new JsonMappingExceptionMapper(),
                new WikiResource(wiki),
                new InstanceResource(state),
                new StatisticsResource(state),
                new SpaceResource(state),
                new SpaceKeyResolverResource(state),
                new CloudResource(state),
                new SaveCloudSiteAction(state),
                new PlanResource(state),
                new CheckResource(state),
                new UserBaseScanResource(state),
                new IncorrectEmailResource(state),
                new AppAssessmentResource(state),
                new RelationsAnalyzerResource(state),
                new BackdoorResource(state)));
        HttpHandler jersey = ContainerFactory.createContainer(HttpHandler.class, config);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext(CONTEXT_PATH, exchange -> {
            // Every request holds the Wiki's lock while it is handled, so requests run one at a
            // time and wait for the migration runner's locked steps, unlike a real server, which
            // serves requests concurrently.
            synchronized (wiki) {
                jersey.handle(exchange);
            }
        });
        server.start();
        runner.start();
        log.info("Stand-in server answering at {}", wiki.getBaseUrl());
        return new StandIn(server, state, runner);
    }

    public void stop() {
        server.stop(0);
        runner.interrupt();
        state.getBackground().shutdownNow();
    }

    /**
     * Answers 404 when the value was not found.
     */
    public static <T> T found(T value) {
        if (value == null) {
            throw new WebApplicationException(404);
        }
        return value;
    }

    /**
     * Runs the stand-in alone until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        start();
    }
}

/*
 * JUnit runner that builds on the Confluence stateless REST runner. It finds a running Confluence
 * on localhost unless a base URL system property is already set. It then adds class rules that
 * install a backdoor plugin, turn off web sudo and the nonce check, and reset data. The backdoor
 * plugin is assembled once when the class loads and reused for every test class run with this
 * runner.
 */
package it.rest.com.atlassian.migration.agent;

import com.atlassian.confluence.test.plugin.UploadablePlugin;
import com.atlassian.confluence.test.plugin.UploadablePluginBuilder;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessRestTestRunner;
import com.atlassian.confluence.test.stateless.rules.InstallPluginRule;
import com.atlassian.migration.agent.rest.BackdoorResource;
import com.atlassian.migration.agent.testsupport.appassessment.AppAssessmentInfoDTO;

import it.rest.com.atlassian.migration.agent.rule.DisableNonceCheckRule;
import it.rest.com.atlassian.migration.agent.rule.DisableWebSudoRule;
import it.rest.com.atlassian.migration.agent.rule.ResetDataRule;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.runners.model.InitializationError;

public class MigrationRestTestRunner extends ConfluenceStatelessRestTestRunner {

    /**
     * Built during class initialisation; a packaging failure there surfaces as an AssertionError
     * before any test runs.
     */
    private static final UploadablePlugin BACKDOOR_PLUGIN = createBackdoorPlugin();

    public MigrationRestTestRunner(Class<?> testedProductClass) throws InitializationError {
        super(testedProductClass);
    }

    protected void prepareProductInstanceConfiguration() {
        String baseurl = System.getProperty("baseurl.confluence");
        // A supplied base URL skips detection entirely, leaving the port and context-path
        // properties as they are.
        if (baseurl != null) {
            // user has supplied custom value
            return;
        }
        Integer[] portsToTry = {8080, 1990, 8090};
        String[] pathsToTry = { "/confluence", "/wiki" };
        for (int port : portsToTry) {
            for (String path : pathsToTry) {
                try {
                    URL url = new URL("http", "localhost", port, path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // getResponseCode sends the request; a refused connection throws IOException,
                    // which moves on to the next candidate.
                    int status = conn.getResponseCode();
                    conn.disconnect();

                    // 3xx counts as running, so a redirect response still identifies a live
                    // instance.
                    if (status >= 200 && status < 400) {
                        LOG.warn("Confluence was autodetected as running @ {}", url);
                        // All three properties are set together so later configuration sees a
                        // consistent URL, port and path.
                        System.setProperty("baseurl.confluence", url.toString());
                        System.setProperty("http.confluence.port", Integer.toString(port));
                        System.setProperty("context.confluence.path", path);
                        return;
                    }
                } catch (IOException e) {
                    // keep trying
                }
            }

        }

        // Reached only after all six port and path combinations failed or returned codes outside
        // 200..399.
        throw new RuntimeException("Could not detect Confluence running - cannot run tests");
    }

    @Override
    protected void prepareForConfluenceTesting() throws IOException {
        super.prepareForConfluenceTesting();

        // The backdoor install, web sudo, nonce and reset rules are chained onto the inherited
        // class rules in this order.
        baseClassRules = baseClassRules
            .around(InstallPluginRule.installPlugin().fromUploadable(BACKDOOR_PLUGIN).build())
            .around(new DisableWebSudoRule())
            .around(new DisableNonceCheckRule())
            .around(new ResetDataRule());
    }

    private static UploadablePlugin createBackdoorPlugin() {
        try {
            // Bundles a plugin descriptor from the classpath with the BackdoorResource and
            // AppAssessmentInfoDTO classes into one uploadable plugin.
            return new UploadablePluginBuilder("com.atlassian.migration.agent.backdoor", "Confluence Cloud Migration Assistant Backdoor")
                .addClasspathResource("atlassian-plugin.xml", "migration-backdoor-atlassian-plugin.xml")
                .addJavaClass(BackdoorResource.class)
                .addJavaClass(AppAssessmentInfoDTO.class)
                .buildUploadablePlugin();
        } catch (IOException e) {
            // The checked IOException is wrapped in an unchecked error so the static field
            // initialiser can call this method.
            throw new AssertionError("Failed to create backdoor plugin", e);
        }
    }

}

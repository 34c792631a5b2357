// Stands in for the wiki server's test framework: installs a plugin around a test class.
package com.atlassian.confluence.test.stateless.rules;

import com.atlassian.confluence.test.plugin.UploadablePlugin;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.stateless.InjectableRule;

import javax.inject.Inject;
import javax.ws.rs.core.MediaType;

import org.junit.rules.ExternalResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads the plugin before the class and uninstalls it after.
 */
@InjectableRule
public class InstallPluginRule extends ExternalResource {
    private static final Logger log = LoggerFactory.getLogger(InstallPluginRule.class);

    @Inject
    private ConfluenceRestClient restClient;

    private final UploadablePlugin plugin;

    private InstallPluginRule(UploadablePlugin plugin) {
        this.plugin = plugin;
    }

    public static Builder installPlugin() {
        return new Builder();
    }

    @Override
    protected void before() {
        log.info("Installing plugin {}", plugin.getName());
        restClient.getAdminSession().newRestWebResource().path("rest/api/plugin")
                .type(MediaType.APPLICATION_OCTET_STREAM_TYPE).post(plugin.getJar());
    }

    @Override
    protected void after() {
        restClient.getAdminSession().newJsonResource("rest/api/plugin/" + plugin.getKey()).delete();
    }

    public static final class Builder {
        private UploadablePlugin plugin;

        public Builder fromUploadable(UploadablePlugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public InstallPluginRule build() {
            return new InstallPluginRule(plugin);
        }
    }
}

// Stands in for the wiki server's test framework: the remote administration client of a cluster.
package com.atlassian.confluence.test.rpc.api;

import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;

import java.util.function.Function;

import javax.ws.rs.core.MediaType;

/**
 * Administers the server's nodes as admin; the stand-in server is a single node.
 */
public class ConfluenceRpcClient {
    private final ConfluenceRestClient restClient;

    public ConfluenceRpcClient(ConfluenceRestClient restClient) {
        this.restClient = restClient;
    }

    public Session getAdminSession() {
        return new Session(restClient.getAdminSession());
    }

    /**
     * Calls the action with an admin session of each node.
     */
    public void forEachNodeAsAdmin(Function<Session, ?> action) {
        action.apply(getAdminSession());
    }

    /**
     * Administration calls as one user.
     */
    public static class Session {
        private final ConfluenceRestSession rest;

        Session(ConfluenceRestSession rest) {
            this.rest = rest;
        }

        public FunctestComponent getFunctestComponent() {
            return new FunctestComponent();
        }

        public UserComponent getUserComponent() {
            return new UserComponent();
        }

        /**
         * Node system properties and web sudo.
         */
        public class FunctestComponent {
            public void setSystemProperty(String name, String value) {
                rest.newRestWebResource().path("rest/api/functest/property/" + name)
                        .type(MediaType.TEXT_PLAIN_TYPE).put(value);
            }

            public void clearSystemProperty(String name) {
                rest.newJsonResource("rest/api/functest/property/" + name).delete();
            }

            public void disableWebSudo() {
                rest.newJsonResource("rest/api/functest/websudo").delete();
            }
        }

        /**
         * Creates and removes users.
         */
        public class UserComponent {
            public void createUser(UserWithDetails user) {
                rest.newJsonResource("rest/api/user").post(user);
            }

            public void removeUser(String username) {
                rest.newJsonResource("rest/api/user/" + username).delete();
            }
        }
    }
}

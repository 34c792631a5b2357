// Stands in for the wiki server's request checks: basic authentication and which REST modules answer.
package standin;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.SecurityContext;

/**
 * Answers 401 to a /rest or /admin request without a valid user name and password, and 404 to a
 * REST module path that no installed plugin declares; otherwise passes the user on in the
 * request's SecurityContext.
 */
public class AuthFilter implements ContainerRequestFilter {
    private static final String BASIC = "Basic ";

    private final Wiki wiki;

    public AuthFilter(Wiki wiki) {
        this.wiki = wiki;
    }

    @Override
    public ContainerRequest filter(ContainerRequest request) {
        String path = request.getPath();
        if (!path.startsWith("rest/") && !path.startsWith("admin/")) {
            return request;
        }
        String user = authenticate(request.getHeaderValue("Authorization"));
        if (user == null) {
            throw new WebApplicationException(401);
        }
        if (path.startsWith("rest/") && !wiki.answers(path.split("/")[1])) {
            throw new WebApplicationException(404);
        }
        Principal principal = () -> user;
        request.setSecurityContext(new SecurityContext() {
            @Override
            public Principal getUserPrincipal() {
                return principal;
            }

            @Override
            public boolean isUserInRole(String role) {
                return false;
            }

            @Override
            public boolean isSecure() {
                return false;
            }

            @Override
            public String getAuthenticationScheme() {
                return BASIC_AUTH;
            }
        });
        return request;
    }

    private String authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith(BASIC)) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(BASIC.length())), StandardCharsets.UTF_8)
                .split(":", 2);
        return credentials.length == 2 && wiki.authenticate(credentials[0], credentials[1]) ? credentials[0] : null;
    }
}

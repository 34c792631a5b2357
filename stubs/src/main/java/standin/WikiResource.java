// Stands in for the wiki server's own REST API: users, spaces, content, plugins, functest, dark features, scheduler.
package standin;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

/**
 * The wiki's root page and the REST calls that the test framework makes to set the wiki up.
 */
@Path("/")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class WikiResource {
    private final Wiki wiki;

    public WikiResource(Wiki wiki) {
        this.wiki = wiki;
    }

    /**
     * Answers one plain-text line, where a real wiki server's root serves an HTML page.
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    public String root() {
        return "Wiki stand-in";
    }

    @POST
    @Path("rest/api/user")
    public void createUser(Wiki.User user) {
        wiki.addUser(user);
    }

    @DELETE
    @Path("rest/api/user/{username}")
    public void removeUser(@PathParam("username") String username) {
        wiki.removeUser(username);
    }

    @POST
    @Path("rest/api/space")
    public Wiki.Space createSpace(Wiki.Space space, @Context SecurityContext security) {
        return wiki.addSpace(space, security.getUserPrincipal().getName());
    }

    @DELETE
    @Path("rest/api/space/{key}")
    public void deleteSpace(@PathParam("key") String key) {
        wiki.deleteSpace(key);
    }

    /**
     * Creates a page or blog post by the caller; answers its id.
     */
    @POST
    @Path("rest/api/content")
    public Map<String, Long> createContent(Wiki.Content content, @Context SecurityContext security) {
        StandIn.found(wiki.getSpaces().get(content.getSpaceKey()));
        content.setAuthor(security.getUserPrincipal().getName());
        return Collections.singletonMap("id", wiki.addContent(content).getId());
    }

    /**
     * Attaches a file, uploaded by the caller, to a page; answers its id.
     */
    @POST
    @Path("rest/api/content/{id}/attachment")
    public Map<String, Long> attach(@PathParam("id") long pageId, Wiki.Content attachment, @Context SecurityContext security) {
        // The attachment arrives as JSON with its bytes in the data field, whereas the real REST
        // API takes attachments as multipart form data.
        Wiki.Content page = StandIn.found(wiki.getContents().get(pageId));
        attachment.setType("attachment");
        attachment.setSpaceKey(page.getSpaceKey());
        attachment.setParentId(pageId);
        attachment.setAuthor(security.getUserPrincipal().getName());
        attachment.setSize(attachment.getData().length);
        return Collections.singletonMap("id", wiki.addContent(attachment).getId());
    }

    @POST
    @Path("rest/api/plugin")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Map<String, String> installPlugin(byte[] jar) {
        try {
            return Collections.singletonMap("key", wiki.install(jar).getKey());
        } catch (IOException e) {
            throw new WebApplicationException(e, 400);
        }
    }

    @DELETE
    @Path("rest/api/plugin/{key}")
    public void uninstallPlugin(@PathParam("key") String key) {
        wiki.getPlugins().remove(key);
    }

    @PUT
    @Path("rest/api/functest/property/{name}")
    @Consumes(MediaType.TEXT_PLAIN)
    public void setProperty(@PathParam("name") String name, String value) {
        wiki.getProperties().put(name, value);
    }

    @DELETE
    @Path("rest/api/functest/property/{name}")
    public void clearProperty(@PathParam("name") String name) {
        wiki.getProperties().remove(name);
    }

    @DELETE
    @Path("rest/api/functest/websudo")
    public void disableWebSudo() {
        wiki.setWebSudo(false);
    }

    @POST
    @Path("rest/api/darkfeature/{feature}")
    public void enableDarkFeature(@PathParam("feature") String feature) {
        wiki.getDarkFeatures().add(feature);
    }

    @DELETE
    @Path("rest/api/darkfeature/{feature}")
    public void disableDarkFeature(@PathParam("feature") String feature) {
        wiki.getDarkFeatures().remove(feature);
    }

    @POST
    @Path("rest/api/scheduler/{group}/{name}/{action: pause|resume}")
    public void pauseOrResumeJob(@PathParam("group") String group, @PathParam("name") String name, @PathParam("action") String action) {
        String job = group + "/" + name;
        StandIn.found(wiki.getJobsPaused().get(job));
        wiki.getJobsPaused().put(job, "pause".equals(action));
    }
}

// Stands in for the wiki server's test framework: REST calls as one user, or anonymously.
package com.atlassian.confluence.test.rest.api;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentId;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.test.rest.api.scheduler.QuartzJob;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.sun.jersey.api.client.WebResource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

/**
 * REST calls to the server as one user, or anonymously; a non-2xx answer throws Jersey's
 * UniformInterfaceException.
 */
public class ConfluenceRestSession {
    private final WebResource root;

    ConfluenceRestSession(WebResource root) {
        this.root = root;
    }

    /**
     * A resource under the base URL that sends and accepts JSON.
     */
    public WebResource.Builder newJsonResource(String path) {
        return root.path(path).type(MediaType.APPLICATION_JSON_TYPE).accept(MediaType.APPLICATION_JSON_TYPE);
    }

    public WebResource newRestWebResource() {
        return root;
    }

    public Scheduler scheduler() {
        return new Scheduler();
    }

    public DarkFeatures darkFeature() {
        return new DarkFeatures();
    }

    public SpaceService spaceService() {
        return new SpaceService();
    }

    public ContentService contentService() {
        return new ContentService();
    }

    /**
     * Pauses and resumes scheduled jobs; an unknown job answers 404.
     */
    public class Scheduler {
        public void pauseJob(QuartzJob job) {
            jobAction(job, "pause");
        }

        public void resumeJob(QuartzJob job) {
            jobAction(job, "resume");
        }

        private void jobAction(QuartzJob job, String action) {
            newJsonResource("rest/api/scheduler/" + job.getGroup() + "/" + job.getName() + "/" + action).post();
        }
    }

    /**
     * Switches site-wide dark features on and off.
     */
    public class DarkFeatures {
        public void enableSiteFeatures(String... features) {
            for (String feature : features) {
                newJsonResource("rest/api/darkfeature/" + feature).post();
            }
        }

        public void disableSiteFeature(String feature) {
            newJsonResource("rest/api/darkfeature/" + feature).delete();
        }
    }

    /**
     * Creates and deletes spaces; the server gives each new space a home page.
     */
    public class SpaceService {
        /**
         * The stand-in has only global spaces, so isPrivate changes nothing.
         */
        public Space create(Space space, boolean isPrivate) {
            return create(space, Collections.emptyMap());
        }

        /**
         * Creates a space in which each named user holds the given permissions.
         */
        public Space create(Space space, Map<String, List<SpacePermission>> permissions) {
            Map<String, Object> request = new HashMap<>();
            request.put("key", space.getKey());
            request.put("name", space.getName());
            request.put("permissions", permissions);
            return newJsonResource("rest/api/space").post(Space.class, request);
        }

        /**
         * Deletes the space with all its content.
         */
        public void delete(Space space) {
            newJsonResource("rest/api/space/" + space.getKey()).delete();
        }
    }

    /**
     * Creates pages, blog posts and attachments, authored by this session's user.
     */
    public class ContentService {
        public Content create(Content content) {
            Map<String, Object> request = new HashMap<>();
            request.put("type", content.getType().getType());
            request.put("spaceKey", content.getSpace().getKey());
            request.put("title", content.getTitle());
            request.put("body", content.getBody());
            request.put("representation", content.getRepresentation());
            return withId(content, newJsonResource("rest/api/content").post(Map.class, request));
        }

        /**
         * Uploads a file as an attachment of the page.
         */
        public Content attach(Content page, String fileName, String contentType, byte[] bytes) {
            Map<String, Object> request = new HashMap<>();
            request.put("title", fileName);
            request.put("contentType", contentType);
            request.put("data", bytes);
            Map<?, ?> created = newJsonResource("rest/api/content/" + page.getId().asLong() + "/attachment").post(Map.class, request);
            return withId(Content.builder().type(ContentType.ATTACHMENT).space(page.getSpace()).title(fileName).build(), created);
        }

        private Content withId(Content content, Map<?, ?> created) {
            return content.toBuilder().id(ContentId.of(((Number) created.get("id")).longValue())).build();
        }
    }
}

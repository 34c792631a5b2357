/*
 * Mock of the migration service that the Confluence nodes reach through
 * migration.service.base.url. handleRequest answers only POSTs under /confluence/, each with
 * canned JSON. An import request echoes its fileId as the task id, and polling import/{taskId}
 * reports the task complete, either successful or failed with the message set by failImport. token
 * returns a fixed client id and token, and spaceconflicts returns an empty set. before() clears
 * the failure message, so failImport must be called during the rule's run and before the progress
 * poll it should affect.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.atlassian.confluence.test.stateless.InjectableRule;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@InjectableRule
public class MigrationServiceRule extends BaseMockWebServerRule {
    private static final Logger log = LoggerFactory.getLogger(MigrationServiceRule.class);

    private static final String MEDIA_ID = "testId";
    private static final String MEDIA_TOKEN = "testToken";
    /**
     * This mapper hides the base class mapper but has the same field visibility.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
    private static final String BASE_PATH = "/confluence/";
    private static final String IMPORT_PATH = BASE_PATH + "import";
    /**
     * The trailing slash keeps the progress prefix apart from IMPORT_PATH, which is matched
     * exactly and checked first.
     */
    private static final String IMPORT_PROGRESS_PREFIX_PATH = BASE_PATH + "import/";
    private static final String GET_MEDIA_TOKEN_PATH = BASE_PATH + "token";
    private static final String SPACE_CONFLICTS_PATH = BASE_PATH + "spaceconflicts";

    private String importFailedMessage;

    public MigrationServiceRule() {
        super("migration.service.base.url");
    }

    @Override
    protected void before() {
        super.before();

        importFailedMessage = null;
    }

    @Override
    protected MockResponse handleRequest(RecordedRequest request) {
        log.info("Accepting request {}", request.getRequestUrl());
        // getPath includes any query string, so "/confluence/import/abc?x=1" yields the taskId
        // "abc?x=1".
        String path = request.getPath();
        String method = request.getMethod();

        try {
            if (method.equals("POST")) {
                if (path.equals(IMPORT_PATH)) {
                    // Only the import route reads the body. The other routes ignore it, so they
                    // work with an empty body.
                    return handleImport(safeBody(request).readUtf8());
                } else if (path.startsWith(IMPORT_PROGRESS_PREFIX_PATH)) {
                    String taskId = path.substring(IMPORT_PROGRESS_PREFIX_PATH.length());
                    return handleImportProgress(taskId);
                } else if (path.startsWith(GET_MEDIA_TOKEN_PATH)) {
                    return handleMediaToken();
                } else if (path.startsWith(SPACE_CONFLICTS_PATH)) {
                    return handleSpaceConflicts();
                }
            }
        } catch (IOException e) {
            log.error("Failed to read/write request/response", e);
            return badReq().setBody("Unable to read/write req/response. Details: " + e.getMessage());
        }

        return super.handleRequest(request);
    }

    // cause it always returns complete and success
    public void failImport(String message) {
        // A null message means success. Any non-null value, even an empty one, makes later
        // progress polls report failure until before() resets it.
        importFailedMessage = message;
    }

    private MockResponse handleImport(String body) throws IOException {
        log.info("Receiving import request");
        final ImportRequest importRequest = OBJECT_MAPPER.readValue(body, ImportRequest.class);
        // The reply's id is the fileId taken from the request.
        return ok().setBody(OBJECT_MAPPER.writeValueAsString(
                new ImportStatus().setId(importRequest.getFileId())
        ));
    }

    private MockResponse handleImportProgress(String taskId) throws IOException {
        log.info("Receiving import with taskId {}", taskId);
        // Every progress reply says complete. Only the successful flag and the message depend on
        // failImport.
        if (importFailedMessage != null) {
            return ok().setBody(
                new ImportStatus().setId(taskId).complete(true).successful(false).message(importFailedMessage).toJson()
            );
        } else {
            return ok().setBody(
                new ImportStatus().setId(taskId).complete(true).successful(true).toJson()
            );
        }
    }

    private MockResponse handleMediaToken() throws IOException {
        // The client id and token are the fixed MEDIA_ID and MEDIA_TOKEN values.
        return ok().setBody(
                new MediaToken().setClientId(MEDIA_ID).setToken(MEDIA_TOKEN).toJson()
        );
    }
    private MockResponse handleSpaceConflicts() throws IOException {
        // Serializes as {"spaceConflicts":[]} because the set is empty by default.
        return ok().setBody(
                new SpaceConflicts().toJson()
        );
    }

    @Getter
    @Setter
    public static final class ImportRequest {
        private String planId;
        private String taskId;
        private String fileId;
        private Long spaceId;
    }

    /**
     * Private fields with no getters; the mapper reads and writes the fields themselves.
     */
    private static final class ImportStatus {
        private String id;
        private boolean successful;
        private boolean complete;
        private String message;

        public ImportStatus setId(String id) {
            this.id = id;
            return this;
        }

        ImportStatus successful(boolean successful) {
            this.successful = successful;
            return this;
        }

        ImportStatus complete(boolean complete) {
            this.complete = complete;
            return this;
        }

        ImportStatus message(String message) {
            this.message = message;
            return this;
        }

        String toJson() throws IOException {
            return OBJECT_MAPPER.writeValueAsString(this);
        }
    }

    @Getter
    public static class MediaToken {
        private String clientId;
        private String token;

        public MediaToken setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public MediaToken setToken(String token) {
            this.token = token;
            return this;
        }

        String toJson() throws IOException {
            return OBJECT_MAPPER.writeValueAsString(this);
        }
    }

    public static class SpaceConflicts {
        private Set<Object> spaceConflicts = Collections.emptySet();

        public SpaceConflicts() {
        }

        String toJson() throws IOException {
            return OBJECT_MAPPER.writeValueAsString(this);
        }
    }
}

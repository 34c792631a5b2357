// Stands in for the migration plugin's queue broker job: runs queued tasks against the cloud's media and migration services.
package standin.migration;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.codec.digest.DigestUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Wiki;

/**
 * While the queue broker job is resumed, runs the queued tasks one at a time: a media token, each
 * attachment as a chunked file (20 %), the export as an uploaded file, then the import (80 %)
 * polled until it completes (100 %). A stop halts a task before its next call.
 */
public class MigrationRunner extends Thread {
    private static final Logger log = LoggerFactory.getLogger(MigrationRunner.class);

    static final String MEDIA_URL = "media.service.url";
    public static final String MIGRATION_URL = "migration.service.base.url";
    private static final long POLL_MILLIS = 200;
    private static final String JSON_MIME_TYPE = "application/json";
    private static final Pattern SPACE_EXISTS = Pattern.compile("A space with key .* already exists\\.");

    private final MigrationState state;
    private final Wiki wiki;
    private final Client client = Client.create();
    private final ObjectMapper mapper = new ObjectMapper();

    public MigrationRunner(MigrationState state) {
        super("migration-queue-broker");
        setDaemon(true);
        this.state = state;
        this.wiki = state.getWiki();
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            Task task = next();
            if (task == null) {
                try {
                    sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            try {
                migrate(task);
                complete(task, Progress.Status.FINISHED, 100, "Migration complete");
            } catch (Stopped e) {
                complete(task, Progress.Status.STOPPED, null, null);
            } catch (IOException | RuntimeException e) {
                log.warn("Task {} failed", task.getId(), e);
                complete(task, Progress.Status.FAILED, null, e.getMessage());
            }
        }
    }

    private Task next() {
        synchronized (wiki) {
            Task task = wiki.getJobsPaused().get(Wiki.QUEUE_BROKER_JOB) ? null : state.getQueue().poll();
            if (task != null) {
                task.getProgress().setStatus(Progress.Status.RUNNING);
                task.getProgress().setStartTime(Instant.now());
            }
            return task;
        }
    }

    private void migrate(Task task) throws IOException {
        // App tasks do no work here and are then marked finished at 100 %, while the real plugin
        // runs app migration work for them.
        if (Task.APPS.equals(task.getType())) {
            return;
        }
        String media = property(MEDIA_URL);
        String migration = property(MIGRATION_URL);
        call(task, "POST", migration + "/confluence/token", JSON_MIME_TYPE, "{}");

        Map<String, Object> export = new LinkedHashMap<>();
        Long spaceId = null;
        if (Task.SPACE.equals(task.getType())) {
            Wiki.Space space;
            List<Wiki.Content> contents;
            synchronized (wiki) {
                space = wiki.getSpaces().get(task.getSpaceKey());
                if (space == null) {
                    throw new IOException("No space " + task.getSpaceKey());
                }
                contents = wiki.contentsOf(space.getKey());
            }
            Map<Long, String> attachmentFileIds = new LinkedHashMap<>();
            for (Wiki.Content attachment : contents) {
                if (SpaceFigures.ATTACHMENT.equals(attachment.getType())) {
                    attachmentFileIds.put(attachment.getId(), uploadAttachment(task, media, attachment));
                }
            }
            spaceId = space.getId();
            export.put("space", space);
            export.put("contents", contents);
            export.put("attachmentFileIds", attachmentFileIds);
        } else {
            synchronized (wiki) {
                export.put("users", wiki.getUsers().values().stream()
                        .map(user -> new Wiki.User(user.getUsername(), null, user.getFullName(), user.getEmail()))
                        .collect(Collectors.toList()));
                export.put("groups", new HashMap<>(wiki.getGroups()));
            }
        }
        setPercent(task, 20);

        Map<String, Object> importRequest = new HashMap<>();
        importRequest.put("planId", task.getPlan().getId());
        importRequest.put("taskId", task.getId());
        importRequest.put("fileId", uploadExport(task, media, mapper.writeValueAsBytes(export)));
        importRequest.put("spaceId", spaceId);
        String importId = call(task, "POST", migration + "/confluence/import", JSON_MIME_TYPE, json(importRequest)).path("id").getTextValue();
        setPercent(task, 80);

        while (true) {
            JsonNode status = call(task, "POST", migration + "/confluence/import/" + importId, JSON_MIME_TYPE, "{}");
            if (status.path("complete").getBooleanValue()) {
                if (!status.path("successful").getBooleanValue()) {
                    String message = status.path("message").getTextValue();
                    throw new IOException(message != null && SPACE_EXISTS.matcher(message).matches() ? "Cloud site already has this space" : message);
                }
                return;
            }
            try {
                sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                throw new Stopped();
            }
        }
    }

    private String uploadAttachment(Task task, String media, Wiki.Content attachment) throws IOException {
        String etag = putChunk(task, media, attachment.bytes());
        Map<String, Object> file = new HashMap<>();
        file.put("chunks", List.of(etag));
        file.put("name", attachment.getTitle());
        file.put("mimeType", attachment.getContentType());
        return call(task, "POST", media + "/file/chunked", JSON_MIME_TYPE, json(file)).path("data").path("id").getTextValue();
    }

    private String uploadExport(Task task, String media, byte[] bytes) throws IOException {
        String uploadId = call(task, "POST", media + "/upload?createUpTo=1", JSON_MIME_TYPE, "{}").path("data").path(0).path("id").getTextValue();
        String etag = putChunk(task, media, bytes);
        call(task, "PUT", media + "/upload/" + uploadId + "/chunks", JSON_MIME_TYPE, json(Map.of("chunks", List.of(etag), "offset", 0)));
        Map<String, Object> file = Map.of("uploadId", uploadId, "name", "export-" + task.getId() + ".json", "mimeType", JSON_MIME_TYPE);
        return call(task, "POST", media + "/file/upload", JSON_MIME_TYPE, json(file)).path("data").path("id").getTextValue();
    }

    /**
     * Uploads the bytes as one chunk; the etag is their SHA-1 in hex, "-" and their length.
     */
    private String putChunk(Task task, String media, byte[] bytes) throws IOException {
        String etag = DigestUtils.sha1Hex(bytes) + "-" + bytes.length;
        call(task, "PUT", media + "/chunk/" + etag, MediaType.APPLICATION_OCTET_STREAM, bytes);
        return etag;
    }

    private JsonNode call(Task task, String method, String url, String type, Object body) throws IOException {
        synchronized (wiki) {
            if (task.isStopRequested()) {
                throw new Stopped();
            }
        }
        String answer;
        try {
            answer = client.resource(url).type(type).method(method, String.class, body);
        } catch (UniformInterfaceException e) {
            throw new IOException(method + " " + url + " answered " + e.getResponse().getStatus() + ": " + e.getResponse().getEntity(String.class), e);
        }
        return mapper.readTree(answer.isEmpty() ? "{}" : answer);
    }

    private String property(String name) throws IOException {
        synchronized (wiki) {
            String value = wiki.getProperties().get(name);
            if (value == null) {
                throw new IOException("Node property " + name + " is not set");
            }
            return value;
        }
    }

    private String json(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    private void setPercent(Task task, int percent) {
        synchronized (wiki) {
            task.getProgress().setCompletionPercent(percent);
            task.getPlan().refresh();
        }
    }

    /**
     * Ends the task, keeping its percent when none is given, and updates its plan.
     */
    private void complete(Task task, Progress.Status status, Integer percent, String message) {
        synchronized (wiki) {
            if (percent != null) {
                task.getProgress().setCompletionPercent(percent);
            }
            task.getProgress().complete(status, message);
            task.getPlan().refresh();
        }
    }

    /**
     * Thrown to halt a task whose plan was stopped.
     */
    private static class Stopped extends RuntimeException {
    }
}

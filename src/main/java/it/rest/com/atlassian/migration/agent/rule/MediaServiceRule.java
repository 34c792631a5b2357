/*
 * Mock media store. Clients PUT raw chunks keyed by their etag, create upload sessions, attach
 * chunk etags to an upload, then assemble a file either from an upload or from an explicit chunk
 * list. handleRequest routes by method and path to the handlers, which share three concurrent maps
 * that before() recreates: chunk bytes by etag, chunk etag lists by upload id, and assembled files
 * by file etag. Chunks must be stored before an upload or file refers to them. Tests inspect the
 * result through getFilesCount and getFileByEtag.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.atlassian.confluence.test.stateless.InjectableRule;

import it.rest.com.atlassian.migration.agent.Etags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Getter;
import lombok.Setter;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;

@InjectableRule
public class MediaServiceRule extends BaseMockWebServerRule {
    private static final Logger log = LoggerFactory.getLogger(MediaServiceRule.class);

    // mappings from uploadId to list of chunks
    private Map<String, List<String>> uploads;
    // mapping from chunk etag to chunk value
    private Map<String, byte[]> chunks;
    // mappings from file etag to instance
    private Map<String, MediaFile> filesByEtag;

    public MediaServiceRule() {
        super("media.service.url");
    }

    @Override
    protected void before() {
        // New maps are created on each run, so no chunk, upload or file carries over from an
        // earlier rule run.
        super.before();

        chunks = new ConcurrentHashMap<>();
        uploads = new ConcurrentHashMap<>();
        filesByEtag = new ConcurrentHashMap<>();
    }

    @Override
    protected MockResponse handleRequest(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        log.info("Accepting request {}", url);

        String path = url.encodedPath();
        String method = request.getMethod();

        // Template variables such as {etag} and {id} each match a single path segment.
        AntPathMatcher pathMatcher = new AntPathMatcher();

        try {
            // The body is fetched before any routing. If it is null, the request gets the 400 from
            // the catch below whatever its path, even one that would otherwise get a 404.
            final Buffer body = safeBody(request);

            if (method.equals("PUT")) {
                if (pathMatcher.match("/chunk/{etag}", path)) {
                    Map<String, String> tmplVariables = pathMatcher.extractUriTemplateVariables("/chunk/{etag}", path);
                    String etag = tmplVariables.get("etag");
                    // readByteArray consumes the buffer, so each branch reads the body exactly
                    // once.
                    return handleUploadChunk(etag, body.readByteArray());
                } else if (pathMatcher.match("/upload/{id}/chunks", path)) {
                    Map<String, String> tmplVariables = pathMatcher.extractUriTemplateVariables("/upload/{id}/chunks", path);
                    String id = tmplVariables.get("id");
                    return handleUpdateUpload(id, body.readUtf8());
                }
            } else if (method.equals("POST")) {
                final Optional<MockResponse> handleCreateFile = getMockResponseForHandlingFiles(url, path, body);
                if (handleCreateFile.isPresent()) return handleCreateFile.get();
            }
        } catch (IOException e) {
            log.error("Failed to parse/read request", e);
            return badReq().setBody("Unable to read/write req/response. Details: " + e.getMessage());
        }

        // Any other method or path falls through to the base 404.
        return super.handleRequest(request);
    }

    private Optional<MockResponse> getMockResponseForHandlingFiles(HttpUrl url, String path, Buffer body) throws IOException {
        switch (path) {
            case "/upload":
                // createUpTo=3 creates three uploads. When the parameter is absent one upload is
                // created, and zero gives an empty list.
                final Optional<String> createUpToQuery = Optional.ofNullable(url.queryParameter("createUpTo"));
                int createUpTo = createUpToQuery.map(Integer::parseInt).orElse(1);
                return Optional.of(handleCreateUploads(createUpTo));
            case "/file/upload":
                return Optional.of(handleCreateFileFromUpload(body.readUtf8()));
            case "/file/chunked":
                return Optional.of(handleCreateFileFromChunks(body.readUtf8()));
            default:
                return Optional.empty();
        }
    }

    public int getFilesCount() {
        return filesByEtag.size();
    }

    @Nonnull
    public Optional<MediaFile> getFileByEtag(String etag) {
        return Optional.ofNullable(filesByEtag.get(etag));
    }

    private MockResponse handleUploadChunk(String etag, byte[] body) {
        log.info("Handle upload chunk, etag={}", etag);

        // A chunk is stored only if the etag in the path equals Etags.calculateEtag of its bytes.
        // Sending the same chunk again overwrites the entry with identical bytes.
        if (!etag.equals(Etags.calculateEtag(body))) {
            return badReq().setBody("Bad etag");
        }
        chunks.put(etag, body);

        return ok();
    }

    private MockResponse handleCreateUploads(int createUpTo) throws IOException {
        log.info("Handle create uploads, createUpTo={}", createUpTo);

        // Each upload gets a random UUID id and fixed created and expires values of 1000.
        final List<Upload> creatingUploads = IntStream.range(0, createUpTo)
                .mapToObj(idx -> new Upload(UUID.randomUUID().toString(), 1000, 1000))
                .collect(Collectors.toList());

        // Each upload gets a CopyOnWriteArrayList, so appends in handleUpdateUpload can run
        // alongside iteration in buildFile.
        creatingUploads.forEach(upload -> uploads.put(upload.id, new CopyOnWriteArrayList<>()));

        return okWithData(creatingUploads);
    }

    private MockResponse handleUpdateUpload(String id, String body) throws IOException {
        log.info("Handle update upload chunks list, id={}", id);

        // The JSON is parsed before the upload lookup, so malformed JSON gives a 400 even when the
        // id is unknown.
        final UpdateUploadReq req = OBJECT_MAPPER.readValue(body, UpdateUploadReq.class);
        final List<String> uploadedChunks = uploads.get(id);
        if (uploadedChunks == null) {
            return uploadNotFound(id);
        }

        final List<String> reqChunks = req.chunks;
        if (reqChunks == null || reqChunks.isEmpty()) {
            return badReq().setBody("Chunks is null or empty");
        }

        // Every etag is checked before any is appended, so one unknown etag leaves the upload
        // unchanged. For example [a, x], where x was never PUT, returns a 400 naming x and adds
        // nothing.
        final Optional<String> maybeNotFoundEtag = reqChunks.stream()
                .filter(etag -> !chunks.containsKey(etag))
                .findFirst();
        if (maybeNotFoundEtag.isPresent()) {
            return chunkNotFound(maybeNotFoundEtag.get());
        }

        // Repeated calls append in order, and duplicate etags are kept.
        uploadedChunks.addAll(reqChunks);
        return ok();
    }

    /**
     * The file size is the sum of the chunk lengths: chunks of 4 and 6 bytes give size 10. The
     * file etag is computed over all chunk bytes in list order, and the file is stored under that
     * etag. Assembling the same content twice therefore replaces the earlier entry without raising
     * getFilesCount.
     */
    private MockResponse buildFile(@Nullable String name, @Nullable String mimeType, List<String> etags) throws IOException {
        long contentLength = 0;
        final List<byte[]> foundChunks = new ArrayList<>();
        for(String etag : etags) {
            byte[] chunkData = chunks.get(etag);
            // The chunk is added before the null check, but on that early return the list is
            // discarded.
            foundChunks.add(chunkData);
            if (chunkData == null) {
                return chunkNotFound(etag);
            }
            contentLength += chunkData.length;
        }

        String fileId = UUID.randomUUID().toString();
        // mimeType fills both the mimeType and the mediaType fields of the entity.
        Entity entity = new Entity(fileId, mimeType, mimeType, name, contentLength);

        String fileEtag = Etags.calculateEtag(foundChunks.toArray(new byte[0][]));
        // MediaFile keeps the very list it is given. For a file made from an upload, that is the
        // upload's live list, so later chunk updates to the upload also show in the stored file.
        filesByEtag.put(fileEtag, new MediaFile(entity, etags));

        return okWithData(entity);
    }

    private MockResponse handleCreateFileFromUpload(String body) throws IOException {
        log.info("Handle create file from upload");
        final CreateFileFromUploadReq req = OBJECT_MAPPER.readValue(body, CreateFileFromUploadReq.class);

        // Unlike the chunked route, there is no empty check here, so an upload with no chunks
        // yields a file of size 0.
        final List<String> uploadedChunks = uploads.get(req.uploadId);
        if (uploadedChunks == null) {
            return uploadNotFound(req.uploadId);
        }

        return buildFile(req.name, req.mimeType, uploadedChunks);
    }

    private MockResponse handleCreateFileFromChunks(String body) throws IOException {
        log.info("Handle create file from chunks");

        final CreateFileFromChunksReq req = OBJECT_MAPPER.readValue(body, CreateFileFromChunksReq.class);
        final List<String> reqChunks = req.chunks;
        if (reqChunks == null || reqChunks.isEmpty()) {
            return badReq().setBody("Chunks is null or empty");
        }

        final Optional<String> maybeNotFoundEtag = reqChunks.stream()
                .filter(etag -> !chunks.containsKey(etag))
                .findFirst();
        if (maybeNotFoundEtag.isPresent()) {
            return chunkNotFound(maybeNotFoundEtag.get());
        }

        return buildFile(req.name, req.mimeType, reqChunks);
    }

    private MockResponse chunkNotFound(String etag) {
        return badReq().setBody(String.format("Chunk %s could not be found", etag));
    }

    private MockResponse uploadNotFound(String id) {
        return notFound().setBody(String.format("Upload %s could not be found", id));
    }

    /**
     * Replies are wrapped as {"data": ...} around the serialized object.
     */
    private MockResponse okWithData(Object data) throws IOException {
        return ok().setBody(OBJECT_MAPPER.writeValueAsString(new MediaResp(data)));
    }

    @Getter
    @Setter
    private static final class MediaResp {
        private Object data;

        public MediaResp(Object data) {
            this.data = data;
        }
    }

    /**
     * Has no getters; the mapper writes its fields.
     */
    public static final class Upload {
        private final String id;
        private final int created;
        private final int expires;

        Upload(String id, int created, int expires) {
            this.id = id;
            this.created = created;
            this.expires = expires;
        }
    }

    /**
     * Serialized as id, mimeType, mediaType, name and size. The getters let tests read what
     * getFileByEtag returned.
     */
    @Getter
    public static final class Entity {
        private final String id;
        private final String mimeType;
        private final String mediaType;
        private final String name;
        private final long size;

        Entity(String id, String mimeType, String mediaType, String name, long size) {
            this.id = id;
            this.mimeType = mimeType;
            this.mediaType = mediaType;
            this.name = name;
            this.size = size;
        }
    }

    @Getter
    public static final class MediaFile {
        private final Entity entity;
        private final List<String> chunks; // etags

        public MediaFile(Entity entity, List<String> chunks) {
            this.entity = entity;
            this.chunks = chunks;
        }
    }

    private static final class UpdateUploadReq {
        private List<String> chunks;
        private int offset;
    }

    private static final class CreateFileOptions {
        private long expireAfter;
        private boolean skipConversions;
        private String collection;
    }

    private static final class CreateFileFromChunksReq {
        private List<String> chunks;
        private String name;
        private String mimeType;
        private CreateFileOptions conditions;
    }

    private static final class CreateFileFromUploadReq {
        private String uploadId;
        private List<String> chunks;
        private String name;
        private String mimeType;
        private CreateFileOptions conditions;
    }
}

/*
 * Uses the mock media service held by a per-test rule and sends it malformed requests with
 * RestAssured, checking each status code and the exact body text. Each test covers one rejection
 * path: a chunk whose etag does not match, chunks for an unknown upload, a file built from an
 * unknown chunk, and a file built from an empty chunk list.
 */
package it.rest.com.atlassian.migration.agent.rule;

import com.google.common.collect.ImmutableMap;

import io.restassured.RestAssured;

import it.rest.com.atlassian.migration.agent.Etags;
import it.rest.com.atlassian.migration.agent.MigrationRestTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.hamcrest.Matchers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The error answers of the mock media service, called over HTTP as the migration calls it.
 */
@RunWith(MigrationRestTestRunner.class)
public class MediaServiceRuleTest {
    private static final byte[] CHUNK = "chunk".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final MediaServiceRule mediaServiceRule = new MediaServiceRule();

    @Test
    public void refusesChunkWhoseEtagDoesNotMatchItsBytes() {
        // The etag in the path is computed from a one-byte zero array, not from CHUNK, so the
        // service checks the body against an etag of other bytes.
        RestAssured.given().body(CHUNK)
                .put(mediaServiceRule.getServerUrl() + "/chunk/" + Etags.calculateEtag(new byte[1]))
                .then().statusCode(400).body(Matchers.equalTo("Bad etag"));
    }

    @Test
    public void answersNotFoundForChunksOfUnknownUpload() {
        // The upload id in the path, unknown, comes back in the 404 message.
        RestAssured.given().contentType("application/json").body(ImmutableMap.of("chunks", Collections.singletonList("etag")))
                .put(mediaServiceRule.getServerUrl() + "/upload/unknown/chunks")
                .then().statusCode(404).body(Matchers.equalTo("Upload unknown could not be found"));
    }

    @Test
    public void refusesFileFromUnknownChunk() {
        // The chunk name sent, unknown-1, is echoed in the 400 message.
        RestAssured.given().contentType("application/json").body(ImmutableMap.of("chunks", Collections.singletonList("unknown-1")))
                .post(mediaServiceRule.getServerUrl() + "/file/chunked")
                .then().statusCode(400).body(Matchers.equalTo("Chunk unknown-1 could not be found"));
    }

    @Test
    public void refusesFileFromNoChunks() {
        // An empty chunk list is refused with the message that also covers a null list.
        RestAssured.given().contentType("application/json").body(ImmutableMap.of("chunks", Collections.emptyList()))
                .post(mediaServiceRule.getServerUrl() + "/file/chunked")
                .then().statusCode(400).body(Matchers.equalTo("Chunks is null or empty"));
    }
}

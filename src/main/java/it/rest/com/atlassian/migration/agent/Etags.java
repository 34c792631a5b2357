/*
 * Builds an ETag-style string for one or more byte arrays: the lowercase hex SHA-1 of all chunks
 * fed in order, a hyphen, then their total byte count; a single 100-byte chunk gives 40 hex
 * characters followed by "-100".
 */
package it.rest.com.atlassian.migration.agent;

import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Etags {
    /**
     * Only the static helper is meant to be used, so no instances can be made.
     */
    private Etags() {
    }

    /**
     * Chunk order changes the hash; with no chunks the result is the SHA-1 of empty input followed
     * by "-0".
     */
    public static String calculateEtag(byte[]... chunks) {
        MessageDigest sha1Digest = DigestUtils.getSha1Digest();
        // Kept as a long so the summed length of many chunks cannot overflow an int.
        long length = 0L;
        for (byte[] chunk : chunks) {
            sha1Digest.update(chunk);
            length += chunk.length;
        }

        byte[] hash = sha1Digest.digest();
        return Hex.encodeHexString(hash) + "-" + length;
    }
}

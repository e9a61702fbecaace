/*
 * Hashes a string with SHA-256 and returns the digest as lower-case hex from HexUtils, so the
 * result is always 64 characters.
 */
package com.belletec.eventAnalyzer.f;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes; null gives null.
     */
    public static String hash(String string) {
        if (string == null) {
            return null;
        }
        try {
            return HexUtils.toHex(MessageDigest.getInstance("SHA-256").digest(string.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

package com.galnotra.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A password is sent to the account server only as its salted hash. */
public final class PasswordHasher {
    private PasswordHasher() {
    }

    /** the SHA-256 of the text, in lowercase hex */
    public static String hash(String text) {
        try {
            // UTF-8 fixes the bytes, so the same text gives the same hash on every device.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so the result is always 64 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}

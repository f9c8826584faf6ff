package com.zalvidor.wave512.thinclient.data;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Derives the id under which the preferences of one user (and profile) on one server are kept.
 */
public final class PersistenceIDGenerator {

    private PersistenceIDGenerator() {
    }

    /** The id of a user's preferences for one profile on one server. */
    @NonNull
    public static String getPersistID(String username, String profileId, String server) {
        return digest(username + "\n" + profileId + "\n" + server);
    }

    /** The legacy id, kept before preferences were kept per profile. */
    @NonNull
    public static String getPersistID(String username, String server) {
        return digest(username + "\n" + server);
    }

    @NonNull
    private static String digest(@NonNull String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(value.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

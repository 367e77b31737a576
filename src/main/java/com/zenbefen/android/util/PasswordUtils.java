package com.zenbefen.android.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The one password hash sent for register, login and reset, so the server never sees the
 * password itself.
 */
public final class PasswordUtils {

    private PasswordUtils() {
    }

    /**
     * SHA-256 over the password followed by the login (the lower-cased, trimmed email), as Base64
     * without line breaks. The same password and email always give the same hash.
     */
    public static String hashPassword(String password, String login) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            digest.update(login.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

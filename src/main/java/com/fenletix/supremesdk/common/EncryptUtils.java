/*
 * Adds a generic hex digest to the inherited digest helpers, plus secToNor, which passes the app
 * key through.
 */
package com.fenletix.supremesdk.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests used for request signing: MD5 and SHA-512 of com.dranenor.antiaddiction.EncryptUtils,
 * plus a digest by algorithm name.
 */
public class EncryptUtils extends com.dranenor.antiaddiction.EncryptUtils {

    /**
     * Hex digest of the UTF-8 text with the named algorithm ("md5", "SHA-256"...); "" if the
     * algorithm is unknown.
     */
    public static String encrypt(String text, String algorithm) {
        try {
            // Text is hashed as UTF-8 bytes, and text must not be null.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so MD5 yields 32 characters and
                // SHA-256 yields 64.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Only an unknown algorithm is caught here; it is logged and the method returns "".
            Logger.showLogD("encrypt error:" + e.getMessage());
            return "";
        }
    }

    /**
     * The plain app key from its stored form. The key is stored plain here, so it is returned as
     * it is.
     */
    public static String secToNor(String appKey) {
        return appKey;
    }
}

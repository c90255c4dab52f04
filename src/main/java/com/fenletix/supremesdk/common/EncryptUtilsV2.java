/*
 * One static helper that turns a text and a key into a Base64 cipher string for request fields.
 */
package com.fenletix.supremesdk.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Field encryption for the V2 login routes (password, phone, real name, ID card):
 * AES/ECB/PKCS5Padding with the 16 MD5 bytes of the key, Base64 without line breaks.
 */
public class EncryptUtilsV2 {

    /**
     * Returns "" when the text or key is missing or the cipher fails.
     */
    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return "";
        }
        try {
            // MD5 always yields 16 bytes, so a key of any length becomes a valid AES-128 key.
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            // PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of text give 16 bytes, and
            // 16 bytes give 32.
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line, e.g. 16 cipher bytes become 24 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.showLogD("encrypt v2 error:" + e.getMessage());
            return "";
        }
    }
}

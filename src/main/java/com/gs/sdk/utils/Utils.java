/*
 * Holds the SDK's shared helpers: asset reading with a fallback folder, hex digests, HMAC header
 * signing, environment lookups and a blank-string test. The signing and install-time helpers read
 * FENLETIX's singleton, so they depend on it holding an app key and an application. Every failing
 * path logs or returns "" and never throws to the caller.
 */
package com.gs.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.pack.PackUtils;
import com.gs.sdk.FENLETIX;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * assets/<name>, else assets/sdk/<name>, as UTF-8; null when neither exists.
     */
    public static String getAssetConfigs(Context context, String name) {
        String text = PackUtils.readAsset(context, name);
        // The top-level asset wins, so a game's own copy overrides the one under sdk/.
        return text != null ? text : PackUtils.readAsset(context, "sdk/" + name);
    }

    /**
     * Hex digest of the UTF-8 text with the given algorithm ("md5", "sha-256", ...); "" if the
     * algorithm is unknown.
     */
    public static String encrypt(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives an unsigned 0–255 value, so -1 prints as "ff" and not
                // with a sign. Each byte takes exactly two lowercase digits, so md5 yields 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.w("encrypt failed: " + e);
            return "";
        }
    }

    /**
     * X-Signature of the request headers, the scheme SupremeSdk's HttpHelperV2 uses for the same
     * headers: "key=value\n" in key order, HMAC-SHA256 keyed with the app key, Base64.
     */
    public static String signHeader(Map<String, String> headers) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys in natural String order, so {"b":"2","a":" 1"} signs
        // "a=1\nb=2\n". Keys and values are trimmed, and a null value is signed as the text
        // "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(headers).entrySet()) {
            sb.append(entry.getKey().trim()).append("=").append(String.valueOf(entry.getValue()).trim()).append("\n");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(FENLETIX.getInstance().getAppKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // NO_WRAP keeps the signature on one line with no trailing newline, as a header value
            // needs.
            return Base64.encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.w("signHeader failed: " + e);
            return "";
        }
    }

    public static String getDeviceId() {
        // Both environment readers give "" when the key is unset.
        return EnvUtils.getInstance().getStringFromEnv("device_id", "");
    }

    public static String getAppVersion() {
        return EnvUtils.getInstance().getStringFromEnv("app_version", "");
    }

    /**
     * First install time in ms, "" before the application is known.
     */
    public static String getAppInstallTime() {
        Context app = FENLETIX.getInstance().getApp();
        if (app == null) {
            return "";
        }
        try {
            // firstInstallTime is milliseconds since the epoch, given as decimal text. A lookup
            // failure returns "", the same as having no application.
            return String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNullOrEmpty(String text) {
        // True for null, "" and whitespace-only text such as "  ".
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }
}

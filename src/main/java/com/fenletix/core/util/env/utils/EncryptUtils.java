/*
 * Hashing helpers that render digests as lowercase hex, plus a request signer built on them.
 * getRequestParamString sorts parameters by key, joins key=value pairs with no separator, appends
 * PackUtils' app key and takes the MD5 of the result via string2md5.
 */
package com.fenletix.core.util.env.utils;

import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class EncryptUtils {
    private static final String TAG = "EncryptUtils";

    /**
     * Returns 128 hex characters on success, or "" if the digest cannot be created. The input is
     * encoded with the platform default charset, so non-ASCII input can hash differently than in
     * string2md5.
     */
    public static String sha512(String strKey) {
        final StringBuilder hex = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("sha-512");
            byte[] bytes = digest.digest(strKey.getBytes());
            for (byte hash : bytes) {
                // Pads single-digit bytes so each byte contributes exactly two hex characters.
                if ((hash & 0xff) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(hash & 0xff));
            }
        } catch (Throwable e) {
            GSLogger.e(TAG, "sha512 error:" + e.getMessage());
        }
        return hex.toString();
    }

    /**
     * Using the StandardCharsets constant means no encoding exception can occur; null is returned
     * only when MD5 is unavailable.
     */
    public static String string2md5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(str
                    .getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    /**
     * 获取请求参数签名
     */
    public static String getRequestParamString(Map<String, Object> params) {
        // Empty or null input yields "" rather than a hash of the app key alone.
        if (params == null || params.isEmpty())
            return "";

        // 创建键值列表
        List<Map.Entry<String, Object>> entryList = new ArrayList<>(params.entrySet());
        // 根据key进行排序
        Collections.sort(entryList, new Comparator<Map.Entry<String, Object>>() {
            //升序排序
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                // String.compareTo orders by UTF-16 code units and is case-sensitive, so "Z" sorts
                // before "a"; the signing side must order keys the same way.
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : entryList) {
            // Keys are trimmed only after sorting, so the order uses the untrimmed keys. A null
            // value would throw here, so params must not contain null values.
            String key = entry.getKey().trim();
            String value = entry.getValue().toString();
            // No separator between pairs: {b=2, a=1} becomes "a=1b=2", and the app key is appended
            // before hashing.
            sb.append(key).append("=").append(value);
        }

        // The unsigned string is written to the debug log before it is hashed.
        GSLogger.d(TAG, "values: " + sb);

        // signValue=MD5(sortedMapToString+app_key)
        return string2md5(sb.toString().trim() + PackUtils.getInstance().getAppKey());
    }
}

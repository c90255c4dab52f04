package com.fenletix.supremesdk.common;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Digests used for request signing: MD5 and SHA-512 as in com.dranenor.antiaddiction.EncryptUtils,
 * plus a digest by algorithm name.
 */
public class EncryptUtils {

    // 内部方法md5加密
    public static String MD5(String content) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int i = (b & 0xFF);
            if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    /**
     * sha512 加密算法
     */
    public static String encryptSHA512(final Map<String, String> nMap, final String secret) throws NoSuchAlgorithmException {
        Map<String, String> treeMap = new TreeMap<>(nMap);
        // 拼接字符串
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append((String) ((entry.getKey())))
                    .append("=")
                    .append((String) ((entry.getValue())));
        }
        String sha512Str = builder.append(secret).toString();
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(sha512Str.getBytes());
        byte[] sha512Bytes = digest.digest();
        // 转为小写十六进制字符串
        StringBuilder hex = new StringBuilder();
        for (byte b : sha512Bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Hex digest of the UTF-8 text with the named algorithm ("md5", "SHA-256"...); "" if the
     * algorithm is unknown.
     */
    public static String encrypt(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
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

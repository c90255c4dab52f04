/*
 * Encrypts and decrypts with Triple-DES in ECB mode with PKCS7 padding, and builds MD5 and SHA-512
 * hex digests. The String overloads of the cipher methods wrap the byte overloads: they add Base64
 * on the ciphertext side and catch every exception. The two map-signing methods first copy the
 * parameters into a TreeMap so they are sorted by key. They then join them as key=value with no
 * separator, append the secret and hash the text, so both sides must build the same map to get the
 * same digest.
 */
package com.dranenor.antiaddiction;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class EncryptUtils {
    //加密算法
    private static final String KEY_ALGORITHM = "DESede";
    //加解密算法/工作模式/填充方式
    private static final String DEFAULT_CIPHER_ALGORITHM = "DESede/ECB/PKCS7Padding";

    /**
     * ECB加密,不要IV
     *
     * @param key  密钥
     * @param data 明文
     * @return 密文
     */
    public static byte[] des3EncodeECB(byte[] key, byte[] data) throws Exception {
        // DESedeKeySpec takes the first 24 bytes of the key and throws InvalidKeyException when
        // fewer than 24 are given.
        DESedeKeySpec dks = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        // No IV is passed because ECB enciphers each 8-byte block on its own. PKCS7 always adds 1
        // to 8 bytes of padding, so 10 input bytes become 16 and 16 become 24.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * ECB加密,不要IV
     *
     * @param key  密钥
     * @param data 明文
     * @return Base64编码的密文
     */
    public static String des3EncodeECB(String key, String data) {
        try {
            // Base64.DEFAULT wraps lines at 76 characters and ends the text with a newline, so
            // callers get a trailing "\n" in the result.
            return new String(Base64.encode(des3EncodeECB(key.getBytes("UTF-8"), data.getBytes()), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only when key setup, cipher setup or encryption throws, so callers must
        // handle null.
        return null;
    }

    /**
     * ECB解密,不要IV
     *
     * @param key  密钥
     * @param data 密文
     * @return 明文
     */
    public static byte[] des3DecodeECB(byte[] key, byte[] data) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * ECB解密,不要IV
     *
     * @param key  密钥
     * @param data Base64编码的密文
     * @return 明文
     */
    public static String des3DecodeECB(String key, String data) {
        try {
            // Bad Base64 input, a wrong key or bad padding all throw here and are caught below.
            byte[] Base64Pwd = des3DecodeECB(key.getBytes("UTF-8"), Base64.decode(data, Base64.DEFAULT));
            return new String(Base64Pwd, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failure yields an empty string rather than null, so callers cannot tell it from an empty
        // plaintext.
        return "";
    }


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
            // The mask turns the signed byte into 0..255, so -1 becomes 255 and prints "ff". The
            // zero added for values under 16 keeps every byte at two characters, which gives 32
            // lowercase hex characters.
            int i = (b & 0xFF);
            if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    /**
     * md5加密
     */
    public static String encryptMd5(final Map<String, String> nMap, final String secret) {
        // The TreeMap copy sorts keys in natural, case-sensitive String order, so the caller's map
        // order does not matter.
        Map<String, String> treeMap = new TreeMap<>(nMap);
        // 拼接字符串
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }

        // For example, {"uid":"7","age":"18"} with secret "k" is hashed as "age=18uid=7k".
        String md5Str = builder.append(secret).toString();
        return MD5(md5Str);
    }

    /**
     * sha512 加密算法
     */
    public static String encryptSHA512(final Map<String, String> nMap,final String secret) throws NoSuchAlgorithmException {
        // The joined text is built exactly as in encryptMd5, so the same map and secret yield the
        // same input text for either digest.
        Map<String, String> treeMap = new TreeMap<>(nMap);
        // 拼接字符串
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }
        String sha512Str = builder.append(secret).toString();
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(sha512Str.getBytes());
        byte[] sha512Bytes = digest.digest();
        // 转为小写十六进制字符串
        StringBuilder hex = new StringBuilder();
        for (byte b : sha512Bytes) {
            // For a byte argument, %02x prints the unsigned value as two lowercase digits, so the
            // 64-byte digest becomes 128 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

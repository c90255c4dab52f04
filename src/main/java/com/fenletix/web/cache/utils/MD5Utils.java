/*
 * Turns a string into the hex text of its MD5 digest. getMD5 hashes the string's bytes, and
 * bytesToHex renders each byte as two hex digits, in upper case unless asked otherwise.
 */
package com.fenletix.web.cache.utils;

import java.security.MessageDigest;

public class MD5Utils {
    public static String getMD5(String str) {
        return getMD5(str, true);
    }

    public static String getMD5(String str, boolean isUpperCase) {
        MessageDigest md5 = null;
        String s = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes that encoding's
            // bytes. A null str throws here and is caught below, giving an empty string.
            byte[] md5Bytes = md5.digest(str.getBytes());
            return bytesToHex(md5Bytes, isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }
    public static String bytesToHex(byte[] bytes, boolean isUpperCase) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed, so -1 becomes 255 ("ff"). Values under 16 get a leading zero,
            // so 10 gives "0a" and 16 digest bytes always make 32 characters.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        if (isUpperCase) {
            return md5str.toString().toUpperCase();
        } else {
            return md5str.toString().toLowerCase();
        }
    }
}

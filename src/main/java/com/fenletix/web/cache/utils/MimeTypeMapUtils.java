/*
 * Guesses a MIME type from a URL. The URL is cut down to the extension of its last path segment,
 * and that extension is looked up in Android's MimeTypeMap, which returns null for unknown
 * extensions.
 */
package com.fenletix.web.cache.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    public static String getFileExtensionFromUrl(String url) {
        String extension = url.toLowerCase();

        if (!TextUtils.isEmpty(extension)) {
            int fragment = extension.lastIndexOf('#');
            // A '#' or '?' is cut only when it comes after index 0, so a string that starts with
            // either is kept whole.
            if (fragment > 0) {
                extension = extension.substring(0, fragment);
            }

            int query = extension.lastIndexOf('?');
            if (query > 0) {
                extension = extension.substring(0, query);
            }

            int filenamePos = extension.lastIndexOf('/');
            String filename =
                    0 <= filenamePos ? extension.substring(filenamePos + 1) : extension;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        return "";
    }

    public static String getMimeTypeFromUrl(String url) {
        String extension = getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * The argument is looked up unchanged as an extension, with no URL parsing.
     */
    public static String getMimeTypeFromExtension(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(url);
    }

}

/*
 * Helpers for the cache layer that either empty or remove a directory tree on disk, or pump every
 * byte from an input stream into an output stream and then close both.
 */
package com.fenletix.web.cache.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Walks the tree depth first. With deleteSelfDir false, nested folders are kept too and only
     * files go, because the same flag is passed down. An empty path or a missing file does
     * nothing.
     */
    public static void deleteDirs(String path, boolean deleteSelfDir) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, so the empty array makes
        // the loop simply skip it.
        for (File file1 : files != null ? files : new File[0]) {
            if (file1.isDirectory()) {
                deleteDirs(file1.getAbsolutePath(), deleteSelfDir);
            } else {
                file1.delete();
            }
        }
        if (deleteSelfDir) {
            file.delete();
        }
    }

    /**
     * Copies in 512-byte chunks until read returns -1, then closes both streams, so the caller
     * cannot reuse either one afterwards.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[512];
        int i = -1;
        while((i=inputStream.read(buffer)) != -1){
            outputStream.write(buffer, 0, i);
        }

        inputStream.close();
        outputStream.close();
    }
}

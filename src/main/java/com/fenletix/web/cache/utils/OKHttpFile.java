/*
 * Reads a cached HTTP response body straight from a directory laid out as OkHttp's disk cache. The
 * URL's MD5 hex names a metadata file ending ".0" and a body file ending ".1". The metadata is
 * scanned for a gzip Content-Encoding, and the body is returned either raw or through an Okio gzip
 * decoder. Callers get null when nothing usable is cached, and they must close any stream they
 * get.
 */
package com.fenletix.web.cache.utils;

import android.text.TextUtils;

import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

public class OKHttpFile {

    private static final int ENTRY_METADATA = 0;
    private static final int ENTRY_BODY = 1;

    public static InputStream getCacheFile(File cacheDir, String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        // The key is the lowercase hex MD5 of the URL's UTF-8 bytes, and it must match how the
        // entries were named when they were written.
        String key = ByteString.encodeUtf8(urlString.toString()).md5().hex();
        // cacheDir is used outside the try, so it must not be null.
        File snapsTMPHeader = new File(cacheDir.getAbsolutePath(), key + "." + ENTRY_METADATA);
        File snapsTMPBody = new File(cacheDir.getAbsolutePath(), key + "." + ENTRY_BODY);
        boolean isZip = false;
        // Both files are required, because without the metadata the body's compression is unknown;
        // otherwise null is returned.
        if (snapsTMPHeader.exists() && snapsTMPBody.exists()) {
            try {
                BufferedReader headerReader = new BufferedReader(new FileReader(snapsTMPHeader), 1024);
                for (String line; (line = headerReader.readLine()) != null; ) {
                    // A line counts when it holds both words anywhere in it, and the scan stops at
                    // the first match.
                    if (line.contains("Content-Encoding") && line.contains("gzip")) {
                        isZip = true;
                        break;
                    }
                }
                FileInputStream inputStream = new FileInputStream(snapsTMPBody);
                if (!isZip) {
                    return inputStream;
                }
                Source fileSource = Okio.source(snapsTMPBody);
                return Okio.buffer(new GzipSource(fileSource)).inputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

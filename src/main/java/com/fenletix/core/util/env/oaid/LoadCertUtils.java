/*
 * Reads text, such as certificate PEM content, from the app's bundled assets and returns it as a
 * string in which every line ends with a newline. The public readers log failures and return an
 * empty string. The private reader throws instead, which lets the fallback and folder-scan methods
 * decide what happens next.
 */
package com.fenletix.core.util.env.oaid;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadCertUtils {

    /**
     * Opens the asset at a path relative to the assets root and rebuilds the text line by line. It
     * adds a newline after every line, so the result ends with one even when the file does not.
     * Any IOException gives an empty string.
     */
    public static String loadPemFromAssetFile(Context context, String path) {
        try {
            InputStream inputStream = context.getAssets().open(path);
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            String res;
            StringBuilder sb = new StringBuilder();
            while ((res = rd.readLine()) != null) {
                sb.append(res);
                sb.append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e("OaidHelper", "loadPemFromAssetFile failed");
            return "";
        }
    }
    /**
     * Tries the candidate paths in order and returns the first that opens, so a file under sdk
     * wins over one at the root. An empty string comes back only when both paths fail.
     */
    public static String readOaidCertFromAssetsWithFallback(Context context) {
        String[] paths = {
                "sdk/oaidCert.txt",
                "oaidCert.txt"
        };
        for (String path : paths) {
            try {
                // Any exception, including the IOException for a missing asset, moves on to the
                // next path.
                return readTextFileFromAssets(context, path);
            } catch (Exception e) {
                // 静默失败
            }
        }
        Log.w("OaidCertReader", "未找到 oaidCert.txt 文件");
        return "";
    }
    /**
     * Unlike the fallback method, a failure partway through returns the lines already read rather
     * than an empty string.
     */
    public static String readOaidCertFromAssets(Context context, String filePath) {
        StringBuilder stringBuilder = new StringBuilder();

        try (InputStream inputStream = context.getAssets().open(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

        } catch (IOException e) {
            Log.e("OaidCertReader", "读取 oaidCert.txt 失败: ", e);
        }

        return stringBuilder.toString();
    }
    /**
     * Lists the sdk asset folder and reads the first entry whose name ends in ".cert.pem", in the
     * order the asset manager returns them. A failed listing or an unreadable match yields an
     * empty string.
     */
    public static String readFirstCertPemFromAssets(Context context) {
        String sdkFolder = "sdk";

        try {
            String[] files = context.getAssets().list(sdkFolder);

            if (files != null) {
                for (String fileName : files) {
                    if (fileName.endsWith(".cert.pem")) {
                        return readTextFileFromAssets(context, sdkFolder + "/" + fileName);
                    }
                }
            }

        } catch (IOException e) {
            Log.e("CertPemReader", "读取 assets 文件失败: ", e);
        }

        return "";
    }
    /**
     * Propagates IOException to the caller, and try-with-resources closes both the reader and the
     * stream.
     */
    private static String readTextFileFromAssets(Context context, String filePath) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        try (InputStream is = context.getAssets().open(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        }

        return stringBuilder.toString();
    }
}

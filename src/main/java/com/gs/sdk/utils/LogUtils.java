/*
 * Thin wrappers over GSLogger that always log under the GSSDK tag. The two-argument forms prefix
 * the message with the given tag instead, so d("Pay", "ok") logs "Pay: ok" under GSSDK.
 */
package com.gs.sdk.utils;

import com.fenletix.core.util.log.GSLogger;

/**
 * SDK log lines under one tag, at the level FENLETIX.setLogLevel chose.
 */
public class LogUtils {

    private static final String TAG = "GSSDK";

    public static void d(String msg) {
        GSLogger.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        GSLogger.d(TAG, tag + ": " + msg);
    }

    public static void i(String msg) {
        GSLogger.i(TAG, msg);
    }

    public static void w(String msg) {
        GSLogger.w(TAG, msg);
    }

    public static void e(String msg) {
        GSLogger.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        GSLogger.e(TAG, tag + ": " + msg);
    }
}

/*
 * Sends debug and error messages to GSLogger under one fixed tag, so the web module's logs can be
 * filtered together.
 */
package com.fenletix.web.common.utils;

import com.fenletix.core.util.log.GSLogger;

/** Log of the web pages (tag GSWeb). */
public class LogUtils {
    private static final String TAG = "GSWeb";

    public static void d(String msg) {
        GSLogger.d(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        GSLogger.e(TAG, msg, tr);
    }
}

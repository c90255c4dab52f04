/*
 * Thin wrapper over android.util.Log; each public method only picks the tag.
 */
package com.fenletix.client.android.analytics;

import android.util.Log;

/**
 * Analytics log, one tag per channel; prints only in sandbox mode. logFile is the upload trace.
 */
public class GSAnalyticsLogger {

    public static void logAll(Object msg) {
        log("GSAnalytics", msg);
    }

    public static void logCore(Object msg) {
        log("GSAnalytics-Core", msg);
    }

    public static void logNoCore(Object msg) {
        log("GSAnalytics-NoCore", msg);
    }

    public static void logReal(Object msg) {
        log("GSAnalytics-Real", msg);
    }

    public static void logFile(Object msg) {
        log("GSAnalytics-Push", msg);
    }

    /**
     * SANDBOX is read on every call, so switching it takes effect at once. A Throwable goes to
     * Log.w with its stack trace and an empty message. Anything else goes to Log.d via
     * String.valueOf, so null prints as "null".
     */
    private static void log(String tag, Object msg) {
        if (!GSAnalyticsConstant.SANDBOX) {
            return;
        }
        if (msg instanceof Throwable) {
            Log.w(tag, "", (Throwable) msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

/*
 * Gates android.util.Log calls behind one process-wide minimum level held in a static field. Each
 * method logs only when that level is at or below its own Log constant.
 */
package com.fenletix.core.util.log;

import android.util.Log;

/**
 * Log output of the core and the SDK parts above it; lines below the set level are dropped.
 */
public class GSLogger {

    /**
     * The default is DEBUG, so debug, info, warn and error all pass until setLogLevel raises it.
     * There is no verbose method here.
     */
    private static int logLevel = Log.DEBUG;

    /**
     * Takes an android.util.Log level, e.g. Log.ERROR keeps only errors.
     */
    public static void setLogLevel(int androidLogLevel) {
        logLevel = androidLogLevel;
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            // String.valueOf makes a null message print as the text "null" instead of passing null
            // on to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}

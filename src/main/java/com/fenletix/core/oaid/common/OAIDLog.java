/*
 * Writes a throwable at warning level under the OAIDLog tag, together with its stack trace.
 */
package com.fenletix.core.oaid.common;

import android.util.Log;

public class OAIDLog {

    private static final String TAG = "OAIDLog";

    public static void print(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}

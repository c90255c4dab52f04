// Stand-in for the vivo push client (com.vivo.push.util.t, logger): called members only.
package com.vivo.push.util;

import android.util.Log;

public final class t {
    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}

// Stand-in for the vivo push client (com.vivo.push.util.w): called members only. No forced show here.
package com.vivo.push.util;

import android.app.Activity;

public final class w {
    public static boolean a(Activity activity) {
        return false;
    }
}

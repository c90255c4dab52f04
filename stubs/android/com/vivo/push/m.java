// Stand-in for the vivo push client (com.vivo.push.m, call throttle): called members only.
package com.vivo.push;

import android.os.SystemClock;

public final class m {

    public static void a() {
    }

    /** True when at least one second has passed since lastElapsed (elapsedRealtime). */
    public static boolean a(long lastElapsed) {
        return lastElapsed == 0 || SystemClock.elapsedRealtime() - lastElapsed >= 1000;
    }
}

/*
 * Singleton, created lazily through a holder class, that reads the status-bar height from the
 * framework's own resources.
 */
package com.fenletix.supremesdk.common;

import android.content.res.Resources;

public class ScreenUtils {

    private static class ScreenUtilsHolder {
        private static final ScreenUtils INSTANCE = new ScreenUtils();
    }

    public static ScreenUtils getInstance() {
        return ScreenUtilsHolder.INSTANCE;
    }

    private ScreenUtils() {
    }

    /**
     * Status-bar height in px from the system resources, 0 when the system has none.
     */
    public int getStatusBarHeight() {
        // Resources.getSystem gives the framework resources, so no app context is needed.
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen does not exist, and the > 0 check turns that into
        // 0 px.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

/*
 * Reads the display cutout's safe insets from the decor view's root window insets. It never
 * returns null: every case that has no insets to give yields a zero Rect.
 */
package com.gs.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Display-cutout safe insets of an activity's window, in px.
 */
public class SafeInsetsUtil {

    /**
     * Empty below API 28, before the window is attached, or without a cutout.
     */
    public static Rect getSafeInsets(Activity activity) {
        Rect rect = new Rect();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return rect;
        }
        // getRootWindowInsets is null until the decor view is attached, which is why this step
        // checks for null.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            // The Rect's four fields hold inset widths on each side, not a rectangle's corners, so
            // width() and height() have no meaning here.
            rect.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
        return rect;
    }
}

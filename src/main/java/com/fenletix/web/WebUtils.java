/*
 * Helpers for the Android 8.0 orientation check. isTranslucentOrFloating tells whether an
 * activity's theme triggers it, and fixOrientation clears the requested orientation by reflection
 * so the check is skipped.
 */
package com.fenletix.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/** Android 8.0 refuses a fixed orientation for translucent or floating activities. */
public class WebUtils {

    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        // Indexes 0 and 1 follow the order of the attribute array above, and a missing attribute
        // counts as false.
        boolean result = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return result;
    }

    /** Clears the manifest orientation before onCreate so the platform check passes. */
    public static boolean fixOrientation(Activity activity) {
        try {
            // Reaches the private field that holds the activity's manifest info; its name is fixed
            // by the platform.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

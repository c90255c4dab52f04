/*
 * Looks up resource ids by their R name and reads application meta-data for the app's own package.
 * getString builds on getResourceID, so a bad name makes both fail in the same way.
 */
package com.gs.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Resources by their R name ("R.<type>.<name>") in the app package.
 */
public class ResourceUtils {

    /**
     * 0 when there is no such resource.
     */
    public static int getResourceID(Context context, String name) {
        // The limit of 3 keeps any later dots in the resource name, as in "R.string.a.b" becoming
        // type "string" and name "a.b". A name with fewer than two dots leaves parts[2] out of
        // range and throws.
        String[] parts = name.split("\\.", 3);
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, which Context.getString rejects with
        // Resources.NotFoundException.
        return context.getString(getResourceID(context, name));
    }

    /**
     * The application meta-data value as a string, "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                // A meta-data value of any type (int, boolean, float) comes back as its
                // String.valueOf text, so an integer 7 reads as "7".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("getMetaData: " + e);
        }
        return "";
    }
}

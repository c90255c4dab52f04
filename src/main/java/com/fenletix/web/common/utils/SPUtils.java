/*
 * Stores every value as its String.valueOf text in one private SharedPreferences file. get
 * therefore returns a String, or null, whatever type was put.
 */
package com.fenletix.web.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Values a page saves and reads back through the bridge (saveParams / getParams), kept as strings. */
public class SPUtils {
    private static final String FILE_NAME = "fenletix_web_params";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // apply() writes asynchronously; a null value is stored as the text "null".
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return prefs(context).getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}

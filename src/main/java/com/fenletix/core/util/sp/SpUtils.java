/*
 * Singleton front to SharedPreferences, keyed by file name. Every call looks up the store again
 * from the given context. Each getter falls back to its default, and each saver does nothing, when
 * the context is null.
 */
package com.fenletix.core.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name (MODE_PRIVATE). A null context reads as the default and saves
 * nothing.
 */
public class SpUtils {

    private static class SingletonHolder {
        private static final SpUtils INSTANCE = new SpUtils();
    }

    public static SpUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SharedPreferences getSp(Context context, String name) {
        // Returns null for a null context, so callers outside this class must check the result.
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String name, String key, String def) {
        SharedPreferences sp = getSp(context, name);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // here.
        return sp == null ? def : sp.getString(key, def);
    }

    public boolean getBoolean(Context context, String name, String key, boolean def) {
        SharedPreferences sp = getSp(context, name);
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public long getLong(Context context, String name, String key, long def) {
        SharedPreferences sp = getSp(context, name);
        return sp == null ? def : sp.getLong(key, def);
    }

    public void saveStringWithCommit(Context context, String name, String key, String value) {
        SharedPreferences sp = getSp(context, name);
        if (sp != null) {
            // commit writes to disk before returning and reports success, but that result is not
            // used here.
            sp.edit().putString(key, value).commit();
        }
    }

    public void saveStringWithApply(Context context, String name, String key, String value) {
        SharedPreferences sp = getSp(context, name);
        if (sp != null) {
            // apply updates memory at once and writes to disk in the background.
            sp.edit().putString(key, value).apply();
        }
    }

    public void saveBoolWithApply(Context context, String name, String key, boolean value) {
        SharedPreferences sp = getSp(context, name);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public void saveLongWithApply(Context context, String name, String key, long value) {
        SharedPreferences sp = getSp(context, name);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }
}

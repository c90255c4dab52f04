/*
 * Static getters and setters over four private SharedPreferences files. The current store holds
 * strings and booleans. The three older stores offer only string reads and single-key removal.
 * Every call goes through the application context, and every write uses apply.
 */
package com.fenletix.supremesdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the SDK: the current store, and the stores of the old V1, old V2 and TuTang
 * versions, which are only read and cleared when their history is migrated.
 */
public class SpUtils {
    private static final String SP_NAME = "supreme_sdk";
    private static final String SP_OLD_V1_NAME = "supreme_sdk_v1";
    private static final String SP_OLD_V2_NAME = "supreme_sdk_v2";
    private static final String SP_TUTANG_NAME = "tutang_sdk";

    private static SharedPreferences sp(Context context, String name) {
        // Going through the application context means an activity can be passed without that
        // activity being used; context must not be null.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getSpString(Context context, String key, String defValue) {
        return sp(context, SP_NAME).getString(key, defValue);
    }

    public static void setSpString(Context context, String key, String value) {
        // apply returns before the write reaches disk, but a read right after it in this process
        // already sees the value.
        sp(context, SP_NAME).edit().putString(key, value).apply();
    }

    public static boolean getSpBoolean(Context context, String key, boolean defValue) {
        return sp(context, SP_NAME).getBoolean(key, defValue);
    }

    public static void setSpBoolean(Context context, String key, boolean value) {
        sp(context, SP_NAME).edit().putBoolean(key, value).apply();
    }

    /**
     * Nothing here writes to this store, so it holds only what is already on disk.
     */
    public static String getOldV1SpString(Context context, String key, String defValue) {
        return sp(context, SP_OLD_V1_NAME).getString(key, defValue);
    }

    /**
     * Removes the key; the third argument is not used.
     */
    public static void clearOldV1SpString(Context context, String key, String value) {
        // Removing a key that is not present does nothing.
        sp(context, SP_OLD_V1_NAME).edit().remove(key).apply();
    }

    public static String getOldV2SpString(Context context, String key, String defValue) {
        return sp(context, SP_OLD_V2_NAME).getString(key, defValue);
    }

    public static void clearOldV2SpString(Context context, String key, String value) {
        sp(context, SP_OLD_V2_NAME).edit().remove(key).apply();
    }

    /**
     * Like the V1 and V2 stores, this one is only read and cleared here.
     */
    public static String getTutangSpString(Context context, String key, String defValue) {
        return sp(context, SP_TUTANG_NAME).getString(key, defValue);
    }

    public static void clearTuTangSpString(Context context, String key, String value) {
        sp(context, SP_TUTANG_NAME).edit().remove(key).apply();
    }
}

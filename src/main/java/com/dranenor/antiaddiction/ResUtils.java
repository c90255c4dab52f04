/*
 * Looks up resources by name at runtime rather than through generated ids. Each id getter asks
 * Resources.getIdentifier for the name under one resource type in the context's package, and the
 * value getters resolve that id. getIdentifier returns 0 for an unknown name, and the value
 * getters then throw Resources.NotFoundException. The resources must therefore exist under the
 * app's own package name.
 */
package com.dranenor.antiaddiction;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResUtils {

    public static int getLayoutId(Context context, String id) {
        return context.getResources().getIdentifier(id, "layout", context.getPackageName());

    }

    public static int getStringId(Context context, String id) {
        return context.getResources().getIdentifier(id, "string", context.getPackageName());
    }

    public static String getString(Context context, String id) {
        // HttpHelper uses this to build its error messages from resource names.
        return context.getResources().getString(getStringId(context, id));
    }

    public static int getDrawableId(Context context, String id) {
        return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String id) {
        // Context.getDrawable exists only from API 21, so older devices go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getDrawable(getDrawableId(context, id));
        } else {
            return context.getResources().getDrawable(getDrawableId(context, id));
        }

    }

    public static int getStyleId(Context context, String id) {
        return context.getResources().getIdentifier(id, "style", context.getPackageName());

    }

    public static int getId(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());

    }

    public static int getColorId(Context context, String id) {
        return context.getResources().getIdentifier(id, "color", context.getPackageName());

    }

    public static int getColorValue(Context context, String id) {
        return context.getResources().getColor(getColorId(context, id));
    }

    public static int getArrayId(Context context, String id) {
        return context.getResources().getIdentifier(id, "array", context.getPackageName());
    }

    public static int getStyleable(Context context, String id) {
        return context.getResources().getIdentifier(id, "styleable", context.getPackageName());
    }

    public static int getAttr(Context context, String id) {
        return context.getResources().getIdentifier(id, "attr", context.getPackageName());
    }

    public static int getAnimId(Context context, String id) {
        return context.getResources().getIdentifier(id, "anim", context.getPackageName());
    }

    public static int getDimenId(Context context, String id) {
        return context.getResources().getIdentifier(id, "dimen", context.getPackageName());
    }

    public static int getDimenValue(Context context, String id) {
        int resId = getDimenId(context, id);
        // getDimension returns pixels for the current density, and the cast truncates, so 10.7
        // becomes 10.
        return (int) context.getResources().getDimension(resId);
    }

    /**
     * Replaces this Resources object's configuration with defaults: setToDefaults puts font scale
     * back to 1 and clears the locale. Every later lookup through these Resources uses those
     * values.
     */
    public static void invokeResource(Context context) {
        Resources res = context.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

}

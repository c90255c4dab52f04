/*
 * Looks up resource identifiers by name and type in the context's own package through
 * getIdentifier, which returns 0 when nothing matches. The value helpers (string, drawable, color,
 * dimension) pass that id straight to Resources. For an unknown name they therefore get 0, for
 * which Resources throws NotFoundException. invokeResource resets the resources' configuration to
 * defaults.
 */
package com.fenletix.supremesdk.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 资源工具类
 */
public class ResUtils {
    public static int getLayoutId(Context context, String layoutName) {
        // The lookup uses context.getPackageName(), so names must exist in the resources built for
        // the app's package.
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    /**
     * 通过字符串获取资源id，适用于strings中的字符串
     *
     * @param context  上下文
     * @param stringId 字符串id
     * @return 资源id
     */
    public static int getStringId(Context context, String stringId) {
        return context.getResources().getIdentifier(stringId, "string", context.getPackageName());
    }

    public static String getString(Context context, String stringId) {
        return context.getResources().getString(getStringId(context, stringId));
    }

    public static int getDrawableId(Context context, String drawableId) {
        return context.getResources().getIdentifier(drawableId, "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String drawableId) {

        // Context.getDrawable exists only from API 21; older devices use the Resources form, which
        // applies no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(getDrawableId(context, drawableId));
        } else {
            return context.getResources().getDrawable(getDrawableId(context, drawableId));
        }
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }


    public static int getId(Context context, String idStr) {
        return context.getResources().getIdentifier(idStr, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getColorValue(Context context, String colorName) {

        // Resources.getColor(int) ignores the theme and is deprecated from API 23.
        return context.getResources().getColor(getColorId(context, colorName));
    }

    public static int getArrayId(Context context, String arrayName) {
        return context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
    }

    public static int getStyleable(Context context, String styleable) {
        return context.getResources().getIdentifier(styleable, "styleable", context.getPackageName());
    }

    public static int getAttr(Context context, String attr) {
        return context.getResources().getIdentifier(attr, "attr", context.getPackageName());
    }

    public static int getAnimId(Context context, String anim) {
        return context.getResources().getIdentifier(anim, "anim", context.getPackageName());
    }

    public static int getDimenId(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getDimenValue(Context context, String dimenName) {
        int dimenId = getDimenId(context, dimenName);
        // getDimension returns pixels already scaled for the screen density, and the int cast
        // drops the fraction; for example, 10.5px becomes 10.
        return (int) context.getResources().getDimension(dimenId);
    }

    public static void invokeResource(Context context) {
        Resources resources = context.getResources();
        // setToDefaults resets values such as the font scale to 1.0, so resources resolved
        // afterwards ignore the user's current configuration.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        // The display metrics are kept, so only the configuration values change.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

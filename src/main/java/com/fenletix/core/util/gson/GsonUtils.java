/*
 * Static wrappers around one shared Gson instance that turn objects into JSON strings and parse
 * them back.
 */
package com.fenletix.core.util.gson;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}

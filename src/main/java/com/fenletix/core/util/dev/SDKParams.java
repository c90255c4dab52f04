/*
 * String map with typed reads; each read falls back to the given default when the key is missing
 * or the text does not fit the type.
 */
package com.fenletix.core.util.dev;

import java.util.HashMap;
import java.util.Map;

/**
 * The packed SDK settings as strings (see PackUtils.getSDKParams), or the parameters of a call.
 */
public class SDKParams {

    private final Map<String, String> params;

    public SDKParams() {
        this.params = new HashMap<>();
    }

    public SDKParams(Map<String, String> params) {
        // Copies the given map, so later changes to the caller's map do not show here; null gives
        // an empty map.
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String getString(String key, String def) {
        String value = params.get(key);
        return value == null ? def : value;
    }

    public boolean getBoolean(String key, boolean def) {
        String value = params.get(key);
        // Only "true" or "false", in any letter case, count; "1", "yes" or a missing key all
        // return def.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return def;
    }

    public int getInt(String key, int def) {
        try {
            // A missing key (a NullPointerException from trim) or non-numeric text returns def.
            // Surrounding spaces are allowed, so " 42 " gives 42.
            return Integer.parseInt(params.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public String toString() {
        return params.toString();
    }
}

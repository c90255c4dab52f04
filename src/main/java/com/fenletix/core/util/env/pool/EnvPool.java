/*
 * Key-value store of collected device and app values. All access is synchronized on the pool, and
 * it can be read back as one ordered JSON copy.
 */
package com.fenletix.core.util.env.pool;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

/**
 * The collected device and app values by key. Null values are kept (some Build values are null)
 * and read as the default.
 */
public class EnvPool {

    /**
     * A LinkedHashMap keeps insertion order, so getAllEnvInfo and its JSON list keys in the order
     * they were first set.
     */
    private final JSONObject env = new JSONObject(new LinkedHashMap<String, Object>());

    private static class SingletonHolder {
        private static final EnvPool INSTANCE = new EnvPool();
    }

    public static EnvPool getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void setEnvInfo(String key, String value) {
        env.put(key, value);
    }

    public synchronized void setEnvInfo(JSONObject values) {
        // Values for keys already present are overwritten.
        env.putAll(values);
    }

    public synchronized String getStringEnv(String key, String def) {
        Object value = env.get(key);
        // A non-string value is returned as its String.valueOf text.
        return value == null ? def : String.valueOf(value);
    }

    /**
     * A copy, safe to change or serialise.
     */
    public synchronized JSONObject getAllEnvInfo() {
        // A new map with the same entries; adding or removing keys in the result leaves the pool
        // unchanged.
        return new JSONObject(new LinkedHashMap<>(env));
    }
}

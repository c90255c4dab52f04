/*
 * Supplies the common fields every event carries. It copies either coreMap or the env pool's
 * current info into a fresh map of strings.
 */
package com.fenletix.client.android.analytics.common.module;

import com.fenletix.core.util.env.pool.EnvPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Common event fields: the env snapshot taken by GSAnalyticsModule.refresh(), or the live env pool
 * until a snapshot exists. Each getter returns a new map the caller may add to.
 */
public class BaseModule {
    /**
     * volatile so that a snapshot stored on one thread is seen by the event jobs on the pool
     * threads. null means falling back to the live env pool.
     */
    protected volatile Map coreMap;

    public Map<String, String> getStartInfo() {
        return snapshot();
    }

    public Map<String, String> getBaseInfo() {
        return snapshot();
    }

    public Map<String, String> getCommonInfo() {
        return snapshot();
    }

    private Map<String, String> snapshot() {
        Map<?, ?> source = coreMap != null ? coreMap : EnvPool.getInstance().getAllEnvInfo();
        Map<String, String> info = new HashMap<>();
        for (Map.Entry<?, ?> e : source.entrySet()) {
            // Entries with null values are dropped, and keys and values become strings. All three
            // getters therefore return equal, independent copies.
            if (e.getValue() != null) {
                info.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        return info;
    }
}

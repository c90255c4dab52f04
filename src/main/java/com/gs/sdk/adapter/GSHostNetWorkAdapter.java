/*
 * Abstract IHostNetWork base that gives subclasses one helper, which flattens an object-valued map
 * into the string map that HTTP parameters need.
 */
package com.gs.sdk.adapter;

import com.gs.sdk.plugin.api.IHostNetWork;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of an IHostNetWork: a project with its own HTTP stack extends this and implements the
 * requests (see GSDefaultNetWork).
 */
public abstract class GSHostNetWorkAdapter implements IHostNetWork {

    /**
     * Values as strings (String.valueOf, so null becomes "null"); a null map gives an empty one.
     */
    protected Map<String, String> object2string(Map<String, ?> map) {
        // A new map is built on every call, so the caller's map is never modified; HashMap does
        // not keep the caller's key order.
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }
}

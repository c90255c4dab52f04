/*
 * Reads one service's host settings from the config that PackUtils has parsed. It walks config,
 * then mainBody, then services, then the named service, and stops at the first missing link.
 */
package com.fenletix.core.util.pack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Hosts of one service: sdk_params.json mainBody.services.&lt;service&gt;, e.g. "fenleTix" gives
 * {domain, domainParked}. mainBody may be an object or a JSON string.
 */
public class HostUtils {

    private static class SingletonHolder {
        private static final HostUtils INSTANCE = new HostUtils();
    }

    public static HostUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Never null: an empty object when the file, mainBody or the service is missing.
     */
    public JSONObject getHostParams(String service) {
        // With a null context, this works only once PackUtils holds a context or GSUtils has the
        // application. Before that, config is null and an empty object is returned.
        JSONObject config = PackUtils.getInstance().getConfig(null);
        Object mainBody = config == null ? null : config.get("mainBody");
        JSONObject body = mainBody instanceof JSONObject ? (JSONObject) mainBody
                : mainBody == null ? null : JSON.parseObject(String.valueOf(mainBody));
        JSONObject services = body == null ? null : body.getJSONObject("services");
        JSONObject params = services == null ? null : services.getJSONObject(service);
        // The empty fallback is a new object on each call.
        return params == null ? new JSONObject() : params;
    }
}

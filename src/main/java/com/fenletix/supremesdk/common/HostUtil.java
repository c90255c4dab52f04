package com.fenletix.supremesdk.common;

import com.alibaba.fastjson.JSONObject;

/**
 * Looks up per-channel host settings under mainBody.services in sdk_params.json.
 */
public class HostUtil extends ParamsUtil {

    public static final String _HOST_SERVERS = "services";
    private JSONObject hostParams = new JSONObject();
    private JSONObject servers = new JSONObject();
    /**
     * This hides ParamsUtil.params. getAssetObject still reads the parent field, which holds the
     * parsed sdk_params.json.
     */
    private JSONObject params = new JSONObject();

    private static class SingletonHolder {
        private static final HostUtil instance = new HostUtil();
    }

    public static HostUtil getInstance() {
        return SingletonHolder.instance;
    }

    public HostUtil() {
        hostParams = getAssetObject("mainBody");
    }

    /**
     * If services or the channel key is missing, this returns the result of an earlier call, or an
     * empty object on the first call.
     */
    public JSONObject getHostParams(String channel) {
        if (hostParams.containsKey(_HOST_SERVERS)) {
            servers = hostParams.getJSONObject(_HOST_SERVERS);
            if (servers != null) {
                if (servers.containsKey(channel)) {
                    params = servers.getJSONObject(channel);
                    if (params == null) {
                        params = new JSONObject();
                    }
                }
            }
        }
        return params;
    }
}

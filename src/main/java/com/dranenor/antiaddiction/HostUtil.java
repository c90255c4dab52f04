/*
 * Serves per-service settings from the "mainBody" object of the SDK params: getHostParams reads
 * its "services" child and returns the entry named by the caller, through one lazily built
 * instance.
 */
package com.dranenor.antiaddiction;

import com.alibaba.fastjson.JSONObject;

/**
 * Host读取
 */
public class HostUtil extends ParamsUtil {

    public static final String _HOST_SERVERS = "services";

    private JSONObject hostParams = new JSONObject();
    private JSONObject servers = new JSONObject();
    private JSONObject params = new JSONObject();

    public static HostUtil getInstance() {
        return SingletonHolder.instance;
    }

    public HostUtil() {
        // The superclass constructor has already loaded params from the asset file, so
        // getAssetObject can read from it here.
        hostParams = getAssetObject("mainBody");
    }

    /**
     * The result is kept in the params field between calls, so when serverName is absent the
     * method returns what the last successful lookup stored, or an empty object if there was none.
     */
    public JSONObject getHostParams(String serverName) {
        if (hostParams.containsKey(_HOST_SERVERS)) {
            servers = hostParams.getJSONObject(_HOST_SERVERS);

            if (servers != null && servers.containsKey(serverName)) {
                params = servers.getJSONObject(serverName);
                if (params == null) {
                    params = new JSONObject();
                }
            }
        }
        return params;
    }

    /**
     * The holder class builds the instance on the first getInstance call, and the JVM class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static final HostUtil instance = new HostUtil();
    }

}

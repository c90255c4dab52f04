/*
 * Holds one instance, created eagerly, and builds a signed parameter set for plugin activation.
 * The fixed parameters are joined in insertion order as key=value pairs separated by "&",
 * APP_CLIENT_KEY is appended, and the result is hashed with Utils.encrypt using "md5" to give
 * sign.
 */
package com.gs.sdk.net;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GSPluginActivateUtils {
    private static final String APP_CLIENT_KEY = "YOUR_APP_CLIENT_KEY";
    private static final GSPluginActivateUtils instance;
    public static GSPluginActivateUtils getInstance() {
        return instance;
    }

    static {
        instance = new GSPluginActivateUtils();
    }
    private Map<String, String> activated = new HashMap<>();
    private GSPluginActivateUtils() {

    }

    /**
     * Example: app id 1234 and id 7 sign the string
     * "app_id=1234&plugin_type_id=7&system=1&is_activate=1" followed by the key. A non-numeric app
     * id makes parseInt throw NumberFormatException.
     */
    private Map<String, Object> addParams(int id) {
        // A LinkedHashMap keeps insertion order, which the signed string depends on.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_id", Integer.parseInt(FENLETIX.getInstance().getAppID()));
        params.put("plugin_type_id", id);
        params.put("system", 1);
        params.put("is_activate", 1);
        StringBuilder raw = new StringBuilder();
        for (String key : params.keySet()) {
            raw.append(key).append("=").append(params.get(key)).append("&");
        }
        // Removes the trailing "&" left by the loop.
        raw.deleteCharAt(raw.length()-1);
        raw.append(APP_CLIENT_KEY);
        // 日志中不输出签名密钥
        LogUtils.d("签名参数：【" + raw.substring(0, raw.length() - APP_CLIENT_KEY.length()) + "】");
        params.put("sign", Utils.encrypt(raw.toString(), "md5"));
        return params;
    }

    public void activate(int id, String pluginName) {

    }
}

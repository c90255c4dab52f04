/*
 * Loads sdk_params.json from the assets once and caches, in a singleton, the parsed tree and the
 * flat SDKParams built from it. getConfig uses the first context passed in, or else the GSUtils
 * application. It caches only after a read succeeds, so early calls made without any context
 * return null and the read is tried again later. getSDKParams keeps the scalar top-level entries
 * as strings, and the id, key and channel getters read that map with fallbacks. readAsset and
 * getAssetPropConfig are static helpers for reading any asset.
 */
package com.fenletix.core.util.pack;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.log.GSLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The packed settings of the app: assets sdk_params.json (root, else sdk/). Its top-level entries,
 * except mainBody, are the SDK params; mainBody.services holds the hosts (HostUtils).
 */
public class PackUtils {

    private static final String TAG = "PackUtils";
    private static final String CONFIG_FILE = "sdk_params.json";
    private static final String SDK_DIR = "sdk/";
    private static final String MAIN_BODY = "mainBody";

    /**
     * Holds the first non-null context handed to getConfig, kept for later reads.
     */
    private Context context;
    private JSONObject config;
    private SDKParams sdkParams;
    /**
     * Held only in memory and starting as ""; setCpsId maps null to "", so the value is never
     * null.
     */
    private String cpsId = "";

    private static class SingletonHolder {
        private static final PackUtils INSTANCE = new PackUtils();
    }

    public static PackUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called with the Application from attachBaseContext, before GSUtils knows it. Nothing read
     * without a context is cached.
     */
    public synchronized SDKParams getSDKParams(Context context) {
        // Only a successful read is cached. A failed read returns a throwaway empty SDKParams and
        // is tried again on the next call.
        if (sdkParams == null) {
            JSONObject json = getConfig(context);
            if (json == null) {
                return new SDKParams();
            }
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                Object value = entry.getValue();
                // Nested objects, arrays and mainBody itself are left out. Numbers and booleans
                // become their text form, e.g. 3 becomes "3".
                if (!MAIN_BODY.equals(entry.getKey()) && value != null
                        && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                    map.put(entry.getKey(), String.valueOf(value));
                }
            }
            sdkParams = new SDKParams(map);
            GSLogger.d(TAG, "魔方SDK解析的组件参数：" + map);
        }
        return sdkParams;
    }

    /**
     * Relies on a context stored earlier, or on GSUtils already having the application.
     */
    public SDKParams getSDKParams() {
        return getSDKParams(null);
    }

    /**
     * The parsed sdk_params.json, or null while it cannot be read (no context yet).
     */
    synchronized JSONObject getConfig(Context ctx) {
        if (config == null) {
            // Only the first context is kept; later ones are ignored.
            if (ctx != null && this.context == null) {
                this.context = ctx;
            }
            Context use = this.context != null ? this.context : GSUtils.getInstance().getApplication();
            // The asset root is tried first, then sdk/. If both are missing, config stays null and
            // the next call reads again.
            String text = readAsset(use, CONFIG_FILE);
            if (text == null) {
                text = readAsset(use, SDK_DIR + CONFIG_FILE);
            }
            if (text != null) {
                // A parse error propagates to the caller and nothing is cached.
                config = JSON.parseObject(text);
            }
        }
        return config;
    }

    public String getAppId() {
        return getSDKParams().getString("GS_APPID", "");
    }

    public String getAppKey() {
        return getSDKParams().getString("GS_APPKEY", "");
    }

    public String getCommonAppId() {
        // Falls back to GS_APPID when GS_COMMON_APPID is absent.
        return getSDKParams().getString("GS_COMMON_APPID", getAppId());
    }

    public String getChannelId() {
        // GS_Store_Channel takes priority over GS_Channel; the result is "" when neither is set.
        return getSDKParams().getString("GS_Store_Channel", getSDKParams().getString("GS_Channel", ""));
    }

    /**
     * Characters 1-2 of the common app id are "02" for overseas builds, e.g. "A02001".
     */
    public boolean isMainland() {
        String appId = getCommonAppId();
        // Null ids and ids shorter than 3 characters count as mainland. "A02001".substring(1, 3)
        // is "02", giving false; "A01001" gives true.
        return appId == null || appId.length() < 3 || !"02".equals(appId.substring(1, 3));
    }

    public String getCpsId(Context context) {
        // The context argument is not read. The value lives only in memory, so it is "" again in
        // each new process.
        return cpsId;
    }

    public void setCpsId(String cpsId) {
        this.cpsId = cpsId == null ? "" : cpsId;
    }

    /**
     * A java .properties asset (root, else sdk/); empty when absent.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String file) {
        Map<String, String> map = new HashMap<>();
        // Uses the same lookup order as the config: the root first, then sdk/.
        String text = readAsset(context, file);
        if (text == null) {
            text = readAsset(context, SDK_DIR + file);
        }
        if (!TextUtils.isEmpty(text)) {
            try {
                Properties properties = new Properties();
                // Standard .properties rules apply: escapes are decoded and a later duplicate key
                // replaces an earlier one.
                properties.load(new java.io.StringReader(text));
                for (String name : properties.stringPropertyNames()) {
                    map.put(name, properties.getProperty(name));
                }
            } catch (Exception e) {
                // A load error is logged and yields an empty map, because entries are copied only
                // after loading succeeds.
                GSLogger.e(TAG, "getAssetPropConfig error: " + file, e);
            }
        }
        return map;
    }

    /**
     * The whole asset as UTF-8 text; null when it can't be read.
     */
    public static String readAsset(Context context, String path) {
        // A null context is treated like a missing asset.
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including a missing asset, becomes null so that callers can try another
            // path.
            return null;
        }
    }
}

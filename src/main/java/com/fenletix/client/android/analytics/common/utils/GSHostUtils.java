/*
 * Loads sdk_params.json from the app's assets once, into a map held by a lazily created singleton,
 * and serves per-service settings from it. The holder class creates the instance on the first
 * getInstance call. Its constructor reads the file through getAssetParamsConfig, using the context
 * from GSEventManager.getContext(), and parses the text with fastjson. getAssetParams then walks
 * mainBody, then services, then the service name, and returns an empty map wherever a step is
 * missing.
 */
package com.fenletix.client.android.analytics.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenletix.client.android.analytics.GSEventManager;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件的解析
 */
public class GSHostUtils {
    private static final String _CONFIG_PARAMS_FILE = "sdk_params.json";

    private Map<String, Object> params;

    public static GSHostUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initializes this holder only when getInstance first touches it, and only once even
     * with concurrent callers, so the file is parsed a single time.
     */
    private static class SingletonHolder {

        private static final GSHostUtils instance = new GSHostUtils();
    }

    private GSHostUtils() {
        super();
        parserSDKParams();
    }

    /**
     * 解析assets中的SDK参数配置
     */
    @SuppressWarnings("unchecked")
    private void parserSDKParams() {
        String content = getAssetParamsConfig(GSEventManager.getContext(), _CONFIG_PARAMS_FILE);
        if (params == null) {
            params = new HashMap<>(1);
            // FastJson库
            params = JSON.parseObject(content, Map.class);
            GSLogger.i(PackUtils.class.getSimpleName(), "魔方SDK解析的组件参数：\n" + params);
        } else {
            GSLogger.i(PackUtils.class.getSimpleName(), "魔方SDK解析的组件参数：\n" + params);
        }

        // Parsing can leave params null, for example when no file was read; replacing it with an
        // empty map keeps every later lookup from failing.
        if (null == params) {
            GSLogger.e(PackUtils.class.getSimpleName(), "魔方SDK解析的组件参数为空！");
            params = new HashMap<>(1);
        }
    }

    /**
     * 获取配置文件的数据
     */
    private Map<String, Object> getAssetObject(String key) {
        if (this.params == null) {
            parserSDKParams();
        }

        // The stored value is turned back into text and parsed again as JSON, so it must print as
        // JSON text; a missing key or empty text gives an empty map.
        String value = this.params.get(key) == null ? "" : String.valueOf(this.params.get(key));
        if (TextUtils.isEmpty(value)) {
            return new HashMap<>();
        }
        return JSON.parseObject(value, Map.class);
    }

    /**
     * 获取assets下sdk_params参数配置
     */
    public Map<String, String> getAssetParams(String serviceName) {
        // Example: with {"mainBody":{"services":{"push":{"id":"a"}}}}, getAssetParams("push")
        // returns {id=a}, while getAssetParams("pay") returns an empty map.
        Map obj = this.getAssetObject("mainBody");
        obj = (Map) (obj.get("services"));
        Map<String, String> params = new HashMap<>(1);
        if (obj == null || !obj.containsKey(serviceName)) {
            return params;
        }
        // The cast is unchecked, so a service entry must be a JSON object; its values are not
        // checked here, and a non-string value fails only when a caller reads it as String.
        params = (Map<String, String>) obj.get(serviceName);
        return (null == params) ? new HashMap<String, String>(1) : params;
    }

    protected String getAssetParamsConfig(Context c, String fileName) {
        InputStream inputStream = null;
        // Records whether the file was found at the assets root; if it was not, the read below
        // opens it under the sdk/ directory instead.
        boolean openRootDirectory = false;
        try {
            inputStream = c.getAssets().open(fileName);
            openRootDirectory = true;
        } catch (Exception e) {
            // not in the assets root, fall back to the sdk/ directory
        }

        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            if (openRootDirectory) {
                inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            } else {
                inputStreamReader = new InputStreamReader(c.getAssets().open("sdk/" + fileName), StandardCharsets.UTF_8);
            }
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without line breaks; JSON parsing does not depend on them.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();

        } catch (Exception ex1) {
            // If neither location can be read, the stack trace is printed and the method falls
            // through to return null, which leaves params to the empty-map fallback.
            ex1.printStackTrace();

        } finally {
            // Closing the BufferedReader also closes the wrapped reader and asset stream, so the
            // second close below only repeats it.
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }

            if (null != inputStreamReader) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}

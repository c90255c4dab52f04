/*
 * Loads the SDK configuration JSON from the app's assets into params, trying the file at the asset
 * root first and then under "sdk/". The constructor loads it, so the singleton reads the file
 * once, on first getInstance. A later getSDKParams call rereads the file and replaces params.
 * GSUtils must already hold the application before the first load.
 */
package com.fenletix.supremesdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.GSUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ParamsUtil {
    private static final String _SDK_CONFIG_DIR = "sdk/";
    private static final String _CONFIG_PARAMS_FILE = "sdk_params.json";
    protected JSONObject params;


    public ParamsUtil() {
        params = getSDKParams();
    }

    public JSONObject getSDKParams() {
        // When parsing yields null, an empty object is substituted, so getAssetObject and callers
        // need no null check.
        params = JSON.parseObject(getAssetParamsConfig(GSUtils.getInstance().getApplication(), _CONFIG_PARAMS_FILE), JSONObject.class);
        if (params == null) {
            params = new JSONObject();
        }
        return params;
    }

    protected JSONObject getAssetObject(String key) {
        // The value is turned into text and reparsed. A nested object and a JSON string both work,
        // and a missing key gives an empty object.
        final String o = params.get(key) == null ? "" : String.valueOf(params.get(key));
        if (TextUtils.isEmpty(o)) {
            return new JSONObject();
        }
        return JSON.parseObject(o, JSONObject.class);
    }


    protected String getAssetParamsConfig(Context context, String fileName) {
        InputStream stream = null;
        String result = "";
        // True when the root-level asset opened; false selects the "sdk/" fallback below.
        boolean isReflect = true;
        try {
            stream = context.getAssets().open(fileName);
        } catch (Exception e) {
            isReflect = false;
        }

        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            if (isReflect) {
                inputStreamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            } else {
                // If this fallback open also fails, the catch below returns null.
                inputStreamReader = new InputStreamReader(context.getAssets().open(_SDK_CONFIG_DIR + fileName), StandardCharsets.UTF_8);
            }
            reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder("");
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so lines are joined directly; that is harmless for
                // JSON.
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Null signals a read failure, as opposed to the empty string an empty file would
            // produce.
            return null;
        } finally {
            // 目前reader,inputStreamReader,创建连接失败的时候,两个均为空
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private static class SingletonHolder {
        private final static ParamsUtil instance = new ParamsUtil();
    }

    public static ParamsUtil getInstance() {
        return SingletonHolder.instance;
    }
}

/*
 * Loads sdk_params.json from the app's assets, from the asset root first and then from sdk/. It
 * parses the file with fastjson into the protected params field, and subclasses such as HostUtil
 * pull nested objects out by key. A null parse result is replaced with an empty object, so params
 * is never null after construction.
 */
package com.dranenor.antiaddiction;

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

    public static ParamsUtil getInstance() {
        return SingletonHolder.instance;
    }

    public ParamsUtil() {
        // getSDKParams reads and parses the asset again on every call and replaces params.
        params = getSDKParams();
    }

    public JSONObject getSDKParams() {

        params = JSON.parseObject(getAssetParamsConfig(GSUtils.getInstance().getApplication(), _CONFIG_PARAMS_FILE), JSONObject.class);

        if (params == null) {
            params = new JSONObject();
        }

        return params;
    }

    protected JSONObject getAssetObject(String key) {

        // A value may be stored as a nested object or as JSON text. String.valueOf turns either
        // form into text that is parsed again, so both work, and a missing or empty value yields
        // an empty object.
        String value = (params.get(key) == null ? "" : String.valueOf(params.get(key)));
        if (TextUtils.isEmpty(value)) {
            return new JSONObject();
        }
        return JSON.parseObject(value, JSONObject.class);
    }

    protected String getAssetParamsConfig(Context context, String name) {

        InputStream inputStream = null;
        // isInit records whether the root asset opened, which picks between it and the sdk/ copy.
        boolean isInit = true;
        try {
            inputStream = context.getAssets().open(name);
        } catch (Exception e) {
            isInit = false;
        }

        InputStreamReader is = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            // 根目录下没有时，从 sdk/ 目录读取
            if (isInit) {
                is = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            } else {
                is = new InputStreamReader(context.getAssets().open(_SDK_CONFIG_DIR + name), StandardCharsets.UTF_8);
            }

            reader = new BufferedReader(is);
            String nextLine;
            // Lines are joined without newlines, which JSON treats only as whitespace.
            while ((nextLine = reader.readLine()) != null) {
                sb.append(nextLine);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

        }
        // Reached when neither asset location opens or reading fails.
        return null;
    }

    private static class SingletonHolder {
        private static final ParamsUtil instance = new ParamsUtil();
    }

}

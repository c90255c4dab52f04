/*
 * Loads sdk_params.json from the app assets into a JSONObject and hands out nested entries from
 * it. The file is looked for at the assets root first and then under sdk/. A read or parse failure
 * ends in an empty object, so callers such as HostUtil see missing keys rather than errors.
 */
package com.fenletix.agreement.network;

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
    /**
     * This is filled during construction by reading the asset file, so each new instance,
     * including each HostUtil, reads the file again.
     */
    protected JSONObject params = getSDKParams();

    private static final String _CONFIG_PARAMS_FILE = "sdk_params.json";
    private static final String _SDK_CONFIG_DIR = "sdk/";

    private static class SingletonHolder {
        private static final ParamsUtil instance = new ParamsUtil();
    }

    public static ParamsUtil getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Rereads the asset on every call and replaces params with the result; a null result becomes
     * an empty object.
     */
    public JSONObject getSDKParams(){

        params = JSON.parseObject(getAssetParamsConfig(GSUtils.getInstance().getApplication(),_CONFIG_PARAMS_FILE),JSONObject.class);
        if(params == null){
            params = new JSONObject();
        }
        return params;
    }

    protected JSONObject getAssetObject(String params_key){
        // A nested value is turned back into JSON text and parsed into a new object; a missing key
        // or empty text gives an empty object.
        String mainBodyString = params.get(params_key)==null?"":String.valueOf(params.get(params_key));
        if(TextUtils.isEmpty(mainBodyString)){
            return new JSONObject();
        }else{
            return JSON.parseObject(mainBodyString,JSONObject.class);
        }
    }

    protected String getAssetParamsConfig(Context context,String fileName) {

        String result = null;
        InputStream in = null;
        BufferedReader bf = null;
        InputStreamReader read = null;
        boolean isRootConf = false;
        try {
            // A failure to open at the root only switches to the sdk/ path; a failure there is
            // caught below and leaves result null.
            try {
                in = context.getAssets().open(fileName);
                isRootConf = true;
            } catch (Exception e) {
                // not in the assets root, fall back to the sdk/ directory
            }

            if (isRootConf) {
                read = new InputStreamReader(in, StandardCharsets.UTF_8);
            } else {
                read = new InputStreamReader(context.getAssets().open(_SDK_CONFIG_DIR + fileName), StandardCharsets.UTF_8);
            }

            bf = new BufferedReader(read);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without their line breaks.
                builder.append(line);
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                }
            }
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

}

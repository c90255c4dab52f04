/*
 * Opens and closes the SDK's web page screen for the host. The constructor registers a GSWebModule
 * callback that forwards each page result to FENLETIX as a success under code 63 with the tag
 * "method_web". openWebView reads the page options from a string map, turns an optional JSON
 * "params" object into an encoded query string and starts the page with a navigation bar type.
 * closeWebView finishes the bridge activity through a reflective call.
 */
package com.gs.sdk.plugin.wrapper;

import android.graphics.Color;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.fenletix.core.util.gson.GsonUtils;
import com.fenletix.web.BridgeActivity;
import com.fenletix.web.GSWebModule;
import com.fenletix.web.IWebCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GSWrapperWeb {



    public GSWrapperWeb() {
        GSWebModule.getInstance().setWebCallback(new IWebCallback() {
            @Override
            public void onResult(String data) {
                FENLETIX.getInstance().onSuccessListenerResult(63, "method_web", data);
            }
        });
    }

    /**
     * 使用 URLEncoder 编码
     * @param baseUrl
     * @param params
     * @return
     */
    private String buildURLWithParams(String baseUrl, Map<String, String> params) {
        // With null or empty params the URL is returned unchanged. Otherwise each key and value is
        // URL-encoded as UTF-8 and the pairs are joined with "&", so {"name": "a b"} turns base
        // into base?name=a+b; pair order follows the map's iteration order.
        if (params != null && !params.isEmpty()) {
            // Joined by hand: StringJoiner needs Android 7.0 (API level 24).
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    String key = URLEncoder.encode(entry.getKey(), "UTF-8");
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    query.append(query.length() > 0 ? "&" : "").append(key).append("=").append(value);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 编码是标准支持的，不应该发生异常
                    throw new RuntimeException("Encoding not supported", e);
                }
            }
            baseUrl += "?" + query;
        }

        return baseUrl;
    }

    public void openWebView(Map<String,String> params) {
        String navigationBarType = params.get("navigationBarType");
        String url = params.get("url");
        // The flag is true only when "orientation" equals "portrait", ignoring case; a missing key
        // or any other value passes false.
        GSWebModule.getInstance().setPortrait(params.containsKey("orientation") && Objects.requireNonNull(params.get("orientation")).equalsIgnoreCase("portrait"));
        // A missing or empty type becomes "1"; the type must be numeric text, because
        // Integer.parseInt below throws NumberFormatException otherwise.
        if(TextUtils.isEmpty(navigationBarType)){
            navigationBarType = "1";
        }
        String title = "";
        if(params.containsKey("title")){
            title = params.get("title");
        }
        if(params.containsKey("params")){
            // The "params" entry holds a JSON object as text. If it parses to null, requestParams
            // stays null and the URL is left unchanged. JSON null values become "", and nested
            // objects or arrays are passed as their JSON text.
            JsonObject rawParams = GsonUtils.fromJson(params.get("params"), JsonObject.class);
            Map<String,String> requestParams = null;
            if (rawParams != null) {
                requestParams = new HashMap<>();
                for (Map.Entry<String,JsonElement> entry : rawParams.entrySet()) {
                    JsonElement value = entry.getValue();
                    // A number keeps its own text, so 5 stays "5" rather than "5.0".
                    requestParams.put(entry.getKey(), value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            url = buildURLWithParams(url,requestParams);
        }

        GSWebModule.getInstance().setBackColor(Color.WHITE);

        LogUtils.d("网页请求地址： " + url);



        // Only type "2" passes the title; every other type uses the overload without it, so the
        // title is dropped.
        if (Objects.equals(navigationBarType, "2")) {
            GSWebModule.getInstance().startWebWithTitle(FENLETIX.getInstance().getContext(), url, Integer.parseInt(navigationBarType), title);
        }else{
            GSWebModule.getInstance().startWebWithTitle(FENLETIX.getInstance().getContext(), url, Integer.parseInt(navigationBarType));
        }
    }

    /**
     * Calls GSActivityUtils.finishActivity by reflection, passing BridgeActivity.class, which
     * finishes the activity that hosts the web page.
     */
    public void closeWebView() {
        //关闭网页Activity
        ReflectUtils.reflect("com.gs.sdk.utils.GSActivityUtils").method("finishActivity", BridgeActivity.class).get();

    }

}

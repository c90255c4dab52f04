/*
 * Connects the core HttpConnection helper to a host IHostNetWork. init installs an IHttpHelper
 * whose asynchronous methods forward to that network, each with a new Handler that turns the reply
 * Message back into OKCallBack calls. The synchronous post and get return null.
 */
package com.gs.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gs.sdk.plugin.api.IHostNetWork;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.net.HttpConnection;
import com.fenletix.core.util.net.IHttpHelper;
import com.fenletix.core.util.net.OKCallBack;

import java.util.Map;

public class HttpServiceUtils {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance
     * across threads.
     */
    private static volatile HttpServiceUtils instance;
    public static HttpServiceUtils getInstance() {
        if (instance == null) {
            synchronized (HttpServiceUtils.class) {
                if (instance == null) {
                    instance = new HttpServiceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * A null network returns early without calling setHttpService.
     */
    public void init(final IHostNetWork network) {
        if (network == null) return;
        HttpConnection.getInstance().setHttpService(new IHttpHelper() {
            @Override
            public void postWithForm(Map<String, String> requestTag, final String url, Map<String, Object> params, Map<String, Object> headers, final OKCallBack okCallBack) {
                network.postRequest(requestTag, url, params, headers, new HttpServiceRequestHandler(url, okCallBack));
            }

            @Override
            public String post(Map<String, String> requestTag, String url) {
                return null;
            }

            @Override
            public String get(Map<String, String> requestTag, String url, Map<String, String> params) {
                return null;
            }

            @Override
            public void postWithJson(Map<String, String> requestTag, final String url, JSONObject json, final OKCallBack okCallBack) {
                // Both JSON overloads send null headers and pass the serialized JSON text through.
                network.postContentJsonRequest(requestTag, url, json.toJSONString(), null, new HttpServiceRequestHandler(url, okCallBack));
            }

            @Override
            public void postWithJson(Map<String, String> requestTag, final String url, JSONArray json, final OKCallBack okCallBack) {
                network.postContentJsonRequest(requestTag, url, json.toJSONString(), null, new HttpServiceRequestHandler(url, okCallBack));
            }

            @Override
            public void httpGet(Map<String, String> requestTag, String url, Map<String, Object> params, Map<String, Object> headers, OKCallBack okCallBack) {
                // httpGet goes to getContentRequest, not getRequest.
                network.getContentRequest(requestTag, url, params, headers, new HttpServiceRequestHandler(url, okCallBack));
            }

        });
    }

    /**
     * One handler is created per request; it keeps the URL so the callback can report which
     * request finished.
     */
    private static class HttpServiceRequestHandler extends Handler{
        private final OKCallBack okCallBack;
        private final String requestUrl;

        public HttpServiceRequestHandler(String requestUrl, OKCallBack okCallBack) {
            // Binding to the main looper runs OKCallBack on the main thread, whatever thread the
            // network reports from.
            super(Looper.getMainLooper());
            this.okCallBack = okCallBack;
            this.requestUrl = requestUrl;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 means failure and any other value means success. String.valueOf turns a null
            // obj into the text "null".
            if (msg.what == 1) {
                okCallBack.onFailure(requestUrl, String.valueOf(msg.obj));
            } else {
                okCallBack.onResponse(requestUrl, String.valueOf(msg.obj));
            }
        }
    }

}

/*
 * Lazily created singleton that forwards JSON POST requests to whichever IHttpHelper was installed
 * last. When none is installed, it reports a failure through the callback instead. The helper can
 * be set, replaced or cleared at any time and from any thread, and each request uses the helper
 * present when it starts.
 */
package com.fenletix.core.util.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Core requests go through the IHttpHelper the host installs; without one they fail at once.
 */
public class HttpConnection {

    private static final String NO_SERVICE = "no http service";

    /**
     * The field is volatile so that a helper installed on one thread is seen by requests made on
     * other threads.
     */
    private volatile IHttpHelper httpService;

    private static class SingletonHolder {
        private static final HttpConnection INSTANCE = new HttpConnection();
    }

    public static HttpConnection getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setHttpService(IHttpHelper httpService) {
        // Passing null switches requests back to failing at once.
        this.httpService = httpService;
    }

    public void postWithJson(Map<String, String> requestTag, String url, JSONObject json, OKCallBack okCallBack) {
        // The field is read once into a local, so the null check and the call use the same helper
        // even if setHttpService runs in between.
        IHttpHelper helper = httpService;
        if (helper == null) {
            // The failure is reported synchronously on the caller's thread before this method
            // returns, and the URL is passed back unchanged.
            okCallBack.onFailure(url, NO_SERVICE);
        } else {
            helper.postWithJson(requestTag, url, json, okCallBack);
        }
    }

    public void postWithJson(Map<String, String> requestTag, String url, JSONArray json, OKCallBack okCallBack) {
        IHttpHelper helper = httpService;
        if (helper == null) {
            okCallBack.onFailure(url, NO_SERVICE);
        } else {
            helper.postWithJson(requestTag, url, json, okCallBack);
        }
    }
}

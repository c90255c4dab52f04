/*
 * Transport contract for form POST, bare POST, GET and JSON POST (object or array). Every request
 * carries a requestTag map alongside the URL.
 */
package com.fenletix.core.util.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The transport HttpConnection hands requests to (installed by the host's HttpServiceUtils).
 */
public interface IHttpHelper {
    void postWithForm(Map<String, String> requestTag, String url, Map<String, Object> params, Map<String, Object> headers, OKCallBack okCallBack);

    /**
     * post and get hand the response back as their return value. The other methods deliver it
     * later through an OKCallBack.
     */
    String post(Map<String, String> requestTag, String url);

    String get(Map<String, String> requestTag, String url, Map<String, String> params);

    void postWithJson(Map<String, String> requestTag, String url, JSONObject json, OKCallBack okCallBack);

    void postWithJson(Map<String, String> requestTag, String url, JSONArray json, OKCallBack okCallBack);

    void httpGet(Map<String, String> requestTag, String url, Map<String, Object> params, Map<String, Object> headers, OKCallBack okCallBack);
}

/*
 * HTTP operations a transport implements: form and content POSTs, a JSON-body POST, and GETs.
 * Every call answers asynchronously through the Handler it is given, on that Handler's looper.
 * GSCheckResult passes null for both the request tag and the headers.
 */
package com.gs.sdk.plugin.api;

import android.os.Handler;

import java.util.Map;

/**
 * HTTP transport (Constants.NETWORK_ID, else GSDefaultNetWork). Each request answers its Handler
 * with what = 0 and obj = response body, or what = 1 and obj = error message.
 */
public interface IHostNetWork {

    void postContentRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, Handler requestHandle);

    boolean isSupportMethod(String methodName);

    /**
     * Takes the body as a ready JSON string instead of a parameter map.
     */
    void postContentJsonRequest(Map<String, String> requestTag, String requestUrl, String requstJsonParams, Map<String, Object> headers, Handler requestHandle);

    void postRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, Handler requestHandle);

    void getRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, Handler requestHandle);

    void getContentRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, Handler requestHandle);
}

/*
 * GSEventNet implements this to parse the body into a bean.
 */
package com.fenletix.client.android.analytics.common.net.http;

/**
 * Receives the body of an HTTP 200 answer.
 */
public interface CallBackListener {
    void onSuccess(String body);
}

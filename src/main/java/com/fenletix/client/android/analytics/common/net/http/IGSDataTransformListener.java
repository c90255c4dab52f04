/*
 * GSEventNet calls exactly one of these methods for each HTTP 200 answer.
 */
package com.fenletix.client.android.analytics.common.net.http;

/**
 * Receives the parsed answer of an upload.
 */
public interface IGSDataTransformListener<T> {
    void onSuccess(T data);

    void onFailure(String errorMessage);
}

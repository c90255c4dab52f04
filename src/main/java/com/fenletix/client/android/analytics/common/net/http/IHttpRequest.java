/*
 * The setters configure the request before execute(). GSEventNet gives each upload task a
 * JsonHttpRequest.
 */
package com.fenletix.client.android.analytics.common.net.http;

/**
 * One upload request. execute() either hands the answer to the listener or throws.
 */
public interface IHttpRequest {
    void setUrl(String url);

    void setData(String data);

    void setListener(CallBackListener listener);

    void setRequestType(String requestType);

    void setRetryCount(int retryCount);

    void execute();
}

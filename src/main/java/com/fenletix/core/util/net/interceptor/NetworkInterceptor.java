/*
 * OkHttp interceptor that records the URL, method and start time of each call. It then records the
 * end time and either the status or the exception, and passes the record to an optional
 * ProbeCallback before returning or rethrowing. Reporting happens on the thread running the chain.
 */
package com.fenletix.core.util.net.interceptor;

import com.fenletix.core.util.log.GSLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Times each request and hands what it saw to the ProbeCallback; the request itself is unchanged.
 */
public class NetworkInterceptor implements Interceptor {

    private final ProbeCallback callback;

    public NetworkInterceptor(ProbeCallback callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        NetworkRequestInfo info = new NetworkRequestInfo(request.url().toString(), request.method(), System.currentTimeMillis());
        try {
            // chain.proceed runs the rest of the chain; an IOException thrown there skips straight
            // to the catch.
            Response response = chain.proceed(request);
            info.finish(response.code(), null);
            report(info);
            return response;
        } catch (IOException e) {
            // -1 marks a failure with no HTTP status, and the exception text becomes the error.
            info.finish(-1, e.toString());
            report(info);
            // The exception is rethrown unchanged, so OkHttp callers still see the failure after
            // it has been reported.
            throw e;
        }
    }

    private void report(NetworkRequestInfo info) {
        // Any Throwable from the callback is logged and swallowed, so probing never changes the
        // request's outcome.
        try {
            if (callback != null) {
                callback.onDataCollected(info);
            }
        } catch (Throwable t) {
            GSLogger.e("NetworkInterceptor", "onDataCollected error", t);
        }
    }
}

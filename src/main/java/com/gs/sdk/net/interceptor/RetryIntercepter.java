/*
 * Interceptor that loops over chain.proceed, counting attempts from zero, and stops on a success
 * or once the attempt index reaches maxRetry.
 */
package com.gs.sdk.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Repeats a request that failed with an IOException or a non-2xx status, up to maxRetry more
 * times; the last attempt's outcome is returned.
 */
public class RetryIntercepter implements Interceptor {

    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        for (int attempt = 0; ; attempt++) {
            try {
                Response response = chain.proceed(request);
                // With maxRetry 2 there are at most three calls (attempts 0, 1 and 2), and the
                // third is returned even if it failed; with maxRetry 0 there is exactly one call.
                if (response.isSuccessful() || attempt >= maxRetry) {
                    return response;
                }
                // The rejected response is closed before the next attempt so that its connection
                // is released.
                response.close();
            } catch (IOException e) {
                if (attempt >= maxRetry) {
                    throw e;
                }
            }
        }
    }
}

/*
 * OkHttp interceptor that logs each request and every successful response body. When a request
 * fails, by a non-2xx code or an IOException, it retries once with oldDomain replaced by newDomain
 * in the URL. No retry happens unless setUrl has supplied a non-empty newDomain, and both domains
 * stay on the instance for every later request.
 */
package com.fenletix.supremesdk.common;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {
    private String oldDomain = "";
    private String newDomain = "";

    public void setUrl(String oldDomainStr, String newDomainStr) {
        oldDomain = oldDomainStr;
        newDomain = newDomainStr;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        int retryCount = 0; // 初始化重试次数为0

        // retryCount reaches at most 1, so the chain is called once or twice.
        while (retryCount < 2) { // 最多请求两次（重试一次）
            try {
                response = chain.proceed(request);

                requestLog(request);
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // Reading the body consumes it, so a new body is rebuilt from the same text
                    // for later interceptors and the caller.
                    String mBodyString = responseBody.string();
                    Logger.showLogD("HttpResponseBody   :  " + mBodyString);
                    return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), mBodyString)).build();
                } else {
                    // The failed response is closed before retrying, which releases its
                    // connection.
                    response.close();

                    if (retryCount < 1 && !TextUtils.isEmpty(newDomain)) {

                        String newUrl = String.valueOf(request.url()).replace(oldDomain, newDomain);

                        request = request.newBuilder()
                                .url(newUrl)
                                .build();
                        retryCount++;
                        Logger.showLogD("Http request failed, code : " + response.code());
                    } else {
                        Logger.showLogD("Http request failed, code : " + response.code());
                        // This throw falls into the catch below, where the same condition fails
                        // too, so it is logged again and rethrown.
                        throw new IOException("Http request failed, code : " + response.code());
                    }
                }

            } catch (IOException e) {

                // Same test as for error codes, so at most one domain switch happens across both
                // kinds of failure.
                if (retryCount < 1 && !TextUtils.isEmpty(newDomain)) {
                    requestLog(request);
                    String newUrl = String.valueOf(request.url()).replace(oldDomain, newDomain);
                    Logger.showLogD("Http first request is fail, " + e.getMessage());
                    Logger.showLogD("Http retry again.");
                    request = request.newBuilder().url(newUrl).build();
                    retryCount++;
                } else {
                    Logger.showLogD("Http second request is fail , " + e.getMessage());
                    throw e; // 直接抛出异常，不再重试
                }
            }
        }
        // Not reached in practice: on the second pass retryCount is 1, so every path returns or
        // throws.
        return null;
    }

    private void requestLog(Request request) throws IOException {
        Logger.showLogD("HttpRequestUrl     :  " + request.url());
        Logger.showLogD("HttpRequestHeader  :  " + headerToJSON(request.headers()));
        if (request.body() != null) {
            final Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
        }
    }


    /**
     * JSONObject.put keeps only the last value for a repeated header name; any exception falls
     * back to Headers.toString().
     */
    private String headerToJSON(Headers header) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < header.size(); i++) {
                json.put(header.name(i), header.value(i));
            }
            return json.toJSONString();
        } catch (Exception e) {
            return header.toString();
        }
    }
}

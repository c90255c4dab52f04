/*
 * Makes each OkHttp call at most twice. When the first attempt throws an IOException or returns a
 * non-2xx status and a fallback domain is set, it swaps the primary domain in the URL for the
 * fallback and tries once more. A successful body is read, logged and replaced with a fresh body
 * holding the same text. Every other outcome ends in an IOException, which HttpHelper's callback
 * receives in onFailure.
 */
package com.dranenor.antiaddiction;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {

    private String domainUrl = "";

    private String domainParkedUrl = "";   // 灾备域名

    public RetryInterceptor(String domainUrl, String domainParkedUrl) {
        this.domainUrl = domainUrl;
        this.domainParkedUrl = domainParkedUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        // requestFlag is 0 on the primary attempt and 1 on the fallback attempt.
        int requestFlag = 0;
        String requestUrl;
        while (requestFlag < 2) {
            try {
                response = chain.proceed(request);
                // 打印请求信息
                requestLog(request);

                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // string() reads the whole body and closes it, so the response has to be
                    // rebuilt before it is returned.
                    String content = responseBody.string();
                    Logger.showLogD("HttpResponseBody   :  " + content);

                    return response.newBuilder().body(
                            ResponseBody.create(responseBody.contentType(), content))
                            .build();

                } else {
                    if (requestFlag < 1 && !TextUtils.isEmpty(domainParkedUrl)) {
                        requestUrl = String.valueOf(request.url());
                        // replace swaps every match in the full URL, so with primary P and
                        // fallback F, P/heart becomes F/heart. If the URL does not contain the
                        // primary domain, the same URL is tried again.
                        requestUrl = requestUrl.replace(domainUrl, domainParkedUrl);
                        request = request.newBuilder()
                                .url(requestUrl)
                                .build();
                        requestFlag++;

                        Logger.showLogD("Http request failed, code : " + response.code());
                        // Closing the failed response frees its connection before the retry.
                        response.close();
                        continue;
                    }

                    Logger.showLogD("Http request failed, code : " + response.code());
                    response.close();
                    // The catch below receives this exception and throws it again, because no
                    // retry is left.
                    throw new IOException("Http request failed, code : " + response.code());
                }
            } catch (IOException e) {
                if (requestFlag < 1 && !TextUtils.isEmpty(domainParkedUrl)) {
                    // 打印请求信息
                    requestLog(request);
                    requestUrl = String.valueOf(request.url());
                    // Only a URL that contains the primary domain is rewritten, and otherwise the
                    // fallback attempt uses the same URL.
                    if (requestUrl.contains(domainUrl)) {
                        requestUrl = requestUrl.replace(domainUrl, domainParkedUrl);
                    }

                    Logger.showLogD("Http first request is fail, " + e.getMessage());
                    Logger.showLogD("Http retry again.");

                    request = request.newBuilder()
                            .url(requestUrl)
                            .build();

                    requestFlag++;
                } else {
                    Logger.showLogD("Http second request is fail , " + e.getMessage());
                    throw e;
                }
            }
        }

        // Every path in the second pass returns or throws, so the loop does not end normally.
        return null;
    }

    private void requestLog(Request request) throws IOException {

        Logger.showLogD("HttpRequestUrl     :  " + request.url());

        Logger.showLogD("HttpRequestHeader  :  " + headerToJSON(request.headers()));

    }

    /***
     * header转换成 JSON
     * */
    private String headerToJSON(Headers headers) {
        // A header name that appears more than once keeps only its last value in the JSON, and any
        // exception falls back to Headers.toString.
        try {
            JSONObject headersJSON = new JSONObject();
            for (int i = 0; i < headers.size(); i++) {
                headersJSON.put(headers.name(i), headers.value(i));
            }
            return headersJSON.toJSONString();
        } catch (Exception e) {
            return headers.toString();
        }

    }

}

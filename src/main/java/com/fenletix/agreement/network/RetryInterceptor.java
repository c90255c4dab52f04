/*
 * Retries a failed request once against a backup host by rewriting its URL. An HTTP error code or
 * an IOException on the first attempt, with a backup host set, swaps host for backHost in the URL
 * and tries again. A second failure, or any failure without a backup host, is thrown to the
 * caller. A successful response has its body read for logging and rebuilt, since reading consumes
 * it.
 */
package com.fenletix.agreement.network;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {

    private String TAG = "Agreement";
    private String host = "";
    private String backHost = "";
    public RetryInterceptor(String host,String backHost){
        this.host = host;
        this.backHost = backHost;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        Response  response = null;
        // realCount counts URL switches. Each pass through the loop returns, throws, or moves from
        // the first attempt to the second.
        int maxAttemptCount = 2;
        int realCount = 0 ;
        while (realCount < maxAttemptCount){
            try{
                /**
                 * 发起请求
                 */
                response = chain.proceed(originalRequest);
                // Logged after proceed, so the log shows the request just sent, including after a
                // URL switch.
                requestLog(originalRequest);

                if(response.isSuccessful()){
                    /**
                     * 请求成功，读取返回内容并重新构建响应体
                     */
                    ResponseBody body = response.body();
                    String result = body.string();
                    GSLogger.d(TAG, "HttpResponseBody   :  " + result);
                    // string() consumed the original body, so the caller gets a new body with the
                    // same content type and text.
                    return response.newBuilder().body(ResponseBody.create(body.contentType(),result)).build();
                }else {

                    /**
                     * 请求返回非成功状态码（比如500）时，切换到备用域名进行第二次请求，
                     * 第二次仍失败或没有备用域名时抛出异常交给客户端处理
                     */
                    GSLogger.d(TAG,"agreement backHost: "+backHost);
                    if (realCount >=1 || TextUtils.isEmpty(backHost)) {
                        GSLogger.d(TAG, "Http request failed, code : " + response.code());
                        response.close();
                        // The catch below takes this IOException and rethrows it, since the same
                        // condition still holds there.
                        throw new IOException("Http request failed, code : " + response.code());
                    }else{

                        // replace swaps every occurrence of host; with host A and backHost B,
                        // A/privacy/agreement becomes B/privacy/agreement. host is non-empty here
                        // because HttpHelper.post never enqueues with an empty host.
                        String newUrl = String.valueOf(originalRequest.url()).replace(host, backHost);
                        originalRequest = originalRequest.newBuilder().url(newUrl).build();
                        realCount++ ;
                        GSLogger.d(TAG, "Http request failed, code : " + response.code());
                        response.close();
                        // The failed response is closed before the retry so its connection is
                        // released.
                        continue;
                    }


                }
            }catch (IOException e){

                GSLogger.d(TAG,"agreement backHost: "+backHost);
                /**
                 * 处理请求失败的情况
                 */
                if ( realCount >=1 || TextUtils.isEmpty(backHost)) {
                    /**
                     * 第二次请求依然出现异常，或者没有备用域名，此时抛出异常提交给客户端
                     */
                    GSLogger.d(TAG,"Http second request is fail , "  + e.getMessage());
                    throw e;
                }else{
                    /**
                     * 第一次请求失败，切换到备用域名进行第二次尝试。
                     * 此时不做异常处理，任由后续 while 循环执行
                     */
                    requestLog(originalRequest);

                    String newUrl = String.valueOf(originalRequest.url()).replace(host, backHost);
                    GSLogger.d(TAG, "Http first request is fail, "  + e.getMessage());
                    GSLogger.d(TAG, "Http retry again.");
                    originalRequest = originalRequest.newBuilder().url(newUrl).build();
                    realCount++ ;
                }
            }
        }
        return null;
    }

    /**
     * 打印Http Request日志
     */
    private void requestLog(Request request) throws IOException {


        GSLogger.d(TAG, "HttpRequestUrl     :  " + request.url());
        GSLogger.d(TAG, "HttpRequestHeader  :  " + headerToJSON(request.headers()));

        // writeTo copies the body into a separate buffer, which a string-built body like
        // HttpHelper's allows more than once.
        if (request.body() != null) {
            final Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            String requestStr = buffer.readUtf8();
            GSLogger.d(TAG, "HttpRequestParmas  :  " + requestStr);
        }
    }

    private String headerToJSON(Headers headers) {

        try {
            JSONObject json = new JSONObject();
            // For a repeated header name, only the last value is kept in the JSON.
            for (int i = 0; i < headers.size(); i++) {
                json.put(headers.name(i), headers.value(i));
            }
            return json.toJSONString();
        } catch (Exception e) {
            return headers.toString();
        }
    }
}

/*
 * OkHttp interceptor that writes the method, URL and request body to the debug log before passing
 * the request on, and that can also log the response. Whether responses are logged is fixed at
 * construction.
 */
package com.gs.sdk.net.interceptor;

import com.gs.sdk.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request with its body and, if showResponse, the response body (which it reads, so
 * the response is rebuilt with a fresh body).
 */
public class LoggerInterceptor implements Interceptor {

    private final boolean showResponse;

    public LoggerInterceptor(boolean showResponse) {
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Stays empty for requests without a body, such as GET, so the log line ends at the URL; a
        // body is appended after one space.
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = " " + buffer.readUtf8();
        }
        LogUtils.d("网络请求：" + request.method() + " " + request.url() + body);
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (!showResponse || responseBody == null) {
            return response;
        }
        MediaType type = responseBody.contentType();
        // string() consumes the one-shot body and loads it fully into memory, so the original body
        // cannot be read again after this.
        String text = responseBody.string();
        LogUtils.d("网络响应：" + response.code() + " " + request.url() + " " + text);
        // The response is rebuilt with the same content type and the text already read, so the
        // caller reads the body as if it had not been touched.
        return response.newBuilder().body(ResponseBody.create(type, text)).build();
    }
}

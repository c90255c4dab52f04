/*
 * Wraps OkHttp in three builder kinds, each keyed by a string tag: a raw-body POST, a form POST
 * and a GET with query parameters. Each factory returns a fresh RequestBuilder. Its setters store
 * values and build() returns the same object. execute() then turns the stored values into an
 * okhttp Request, enqueues it on the shared client and reports back through a StringCallback. The
 * client is a static field shared by every request: initClient replaces it, and otherwise the
 * first execute creates a default one.
 */
package com.gs.sdk.net;

import com.gs.sdk.net.callback.StringCallback;
import com.gs.sdk.net.exception.ResponeseCodeException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request builders over one shared OkHttpClient: postString() (body text), post() (form) and
 * get() (query), each ending in build().execute(StringCallback).
 */
public class OkHttpUtils {

    /**
     * Shared by all builders; it stays null until initClient runs or getClient is first called.
     */
    private static OkHttpClient client;

    /**
     * Only requests executed afterwards use the new client; calls already enqueued keep the client
     * they were created on. Passing null makes the next getClient create a default client.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Synchronized so that two first requests on different threads do not each create their own
     * default client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static RequestBuilder postString() {
        return new RequestBuilder("string");
    }

    public static RequestBuilder post() {
        return new RequestBuilder("form");
    }

    public static RequestBuilder get() {
        return new RequestBuilder("get");
    }

    public static class RequestBuilder {
        /**
         * One of "string", "form" or "get", fixed by the factory; toRequest treats anything that
         * is neither get nor form as a raw-body POST.
         */
        private final String kind;
        private String url;
        private MediaType mediaType;
        /**
         * Starts empty, so a string POST with no content set still sends an empty body.
         */
        private String content = "";
        private Map<String, String> params;
        private Map<String, String> headers;

        RequestBuilder(String kind) {
            this.kind = kind;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder build() {
            return this;
        }

        /**
         * Enqueues the request. A bad URL or header is reported through onError too.
         */
        public void execute(final StringCallback callback) {
            // toRequest runs here, on the calling thread, so its errors reach onError with a null
            // Call before execute returns; network outcomes arrive later on okhttp's thread.
            Request request;
            try {
                request = toRequest();
            } catch (RuntimeException e) {
                callback.onError(null, e, 0);
                return;
            }
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(call, e, 0);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read in full before the status check, so an error reply's
                        // text can go into the exception message; a missing body appears there as
                        // "null" through String.valueOf.
                        String body = response.body() == null ? null : response.body().string();
                        if (!response.isSuccessful()) {
                            // For example, a 404 with body "not found" gives the message "HTTP 404
                            // not found", and getCode() returns 404.
                            callback.onError(call, new ResponeseCodeException(response.code(), String.valueOf(body)), 0);
                            return;
                        }
                        callback.onResponse(body, 0);
                    } catch (IOException e) {
                        callback.onError(call, e, 0);
                    } finally {
                        // The finally block closes the response on every path, including the early
                        // return for a non-2xx status, so its connection is released.
                        response.close();
                    }
                }
            });
        }

        /**
         * Headers are applied first, and then the kind picks the method and body. Null header
         * values become empty strings because Headers.Builder rejects null values.
         */
        private Request toRequest() {
            Request.Builder builder = new Request.Builder();
            if (headers != null) {
                Headers.Builder hb = new Headers.Builder();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    hb.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
                builder.headers(hb.build());
            }
            if ("get".equals(kind)) {
                HttpUrl.Builder ub = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        ub.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                return builder.url(ub.build()).get().build();
            }
            if ("form".equals(kind)) {
                FormBody.Builder fb = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Null values become empty form fields, so {a=null} sends "a=" instead of
                        // passing null to the form builder.
                        fb.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                return builder.url(url).post(fb.build()).build();
            }
            // Any other kind posts content as it is under mediaType; a null mediaType makes OkHttp
            // send the body without a Content-Type header.
            return builder.url(url).post(RequestBody.create(mediaType, content == null ? "" : content)).build();
        }
    }
}

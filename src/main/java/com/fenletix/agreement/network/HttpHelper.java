/*
 * Sends the agreement request as a JSON POST through one shared OkHttp client and turns every
 * outcome into a Message for the caller's Handler. Hosts come from the fenleTix entry of HostUtil.
 * Each phase of a call times out after five seconds, and RetryInterceptor retries once on the
 * backup host. Success arrives with what 0 and the body text. An empty host, a network failure or
 * a missing body arrives with what 1 and an error text or an empty string.
 */
package com.fenletix.agreement.network;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile HttpHelper instance;

    String host = "";
    String backHost = "";
    /**
     * This is the what code on every failure message; success uses 0, which is what
     * HttpUtils.RequestHandler tests for.
     */
    private static final int REQUEST_GET = 1;
    private static final int REQUEST_POST = 2;

    private OkHttpClient client;

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }
    /**
     * Hosts are read once from services.fenleTix. A missing "domain" leaves host null, which post
     * treats as empty and reports as a failure.
     */
    private HttpHelper(){

        JSONObject hostParams = HostUtil.getInstance().getHostParams("fenleTix");
        GSLogger.d("Agreement", "agreement host map is :" + hostParams.toJSONString());
        this.host = hostParams.getString("domain");
        this.backHost = hostParams.getString("domainParked");
        this.client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(host,backHost))
                .build();
    }

    public void post(String url, JSONObject params,  Handler requestHandle) {

        // Reports failure through the handler without touching the network, so RetryInterceptor
        // never gets an empty host to replace.
        if (TextUtils.isEmpty(host)) {
            Message message = new Message();
            message.obj = "host url is empty";
            message.what = REQUEST_GET;
            requestHandle.sendMessage(message);
            return;
        }

        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : getHeader().entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, params.toJSONString());
        // host is non-empty at this point, so the condition holds and the passed url is always
        // replaced by host plus /privacy/agreement.
        if (!TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
            url = host+"/privacy/agreement";
        }

        GSLogger.d("Agreement", "agreement requestService Url："+url );
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(builder.build())
                .build();

        Callback httpCallBack = httpCallback(requestHandle);
        // enqueue runs the call and its callback on OkHttp's threads; the Handler carries the
        // result back to its own Looper's thread.
        Call call = client.newCall(request);
        call.enqueue(httpCallBack);
    }

    private Callback httpCallback(final Handler requestHandle) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                GSLogger.d("Agreement", "onFailure： " + e.getMessage());
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = REQUEST_GET;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                if (response != null && response.body() != null) {
                    // Any response that reaches here counts as success, because RetryInterceptor
                    // throws for non-2xx codes and those arrive in onFailure.
                    message.obj = response.body().string();
                    message.what = 0;
                } else {
                    message.obj = "";
                    message.what = REQUEST_GET;
                }
                requestHandle.sendMessage(message);
            }
        };
    }

    /**
     * The headers are every OneID entry, with values turned into text so a null value reads as
     * "null", plus the device id from the env settings or an empty string.
     */
    private Map<String, String> getHeader() {
        Map<String, String> httpKeys = new HashMap<>();
        Map<String, String> oneIdKeys = FENLETIX.getInstance().getOneID();

        for (String key : oneIdKeys.keySet()) {
            httpKeys.put(key, "" + oneIdKeys.get(key));
        }
        httpKeys.put("X-Client-Device-Id", EnvUtils.getInstance().getStringFromEnv("device_id",""));
        return httpKeys;
    }

}

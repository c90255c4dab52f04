/*
 * getClientIPInfo builds the URL from the fenleTix host params and queues the request on its own
 * OkHttp client. Every network outcome goes through answer, which posts to the main looper, so the
 * callback gets exactly one onSuccess or onFailed. The two early failures, no domain and a
 * malformed URL, call back directly on the caller's thread before any request is made.
 */
package com.fenletix.core.util.env.location;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.env.utils.callback.LocationCallback;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.HostUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The client's public IP info: GET {fenleTix.domain}/dvfp/clientip, a JSON object text. Runs
 * before the host network is installed, so it uses its own client. Answers on the main thread.
 */
public class LocationUtils {

    private static final String TAG = "LocationUtils";
    private static final String PATH = "/dvfp/clientip";

    /**
     * Five-second connect and read timeouts; a timeout arrives in onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class SingletonHolder {
        private static final LocationUtils INSTANCE = new LocationUtils();
    }

    public static LocationUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getClientIPInfo(final LocationCallback callback) {
        JSONObject params = HostUtils.getInstance().getHostParams("fenleTix");
        GSLogger.d(TAG, "LocationUtils_Host:" + JSON.toJSONString(params));
        String domain = params.getString("domain");
        // A missing or empty domain fails at once, with no network work.
        if (TextUtils.isEmpty(domain)) {
            callback.onFailed("client ip host is empty");
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(domain + PATH).get().build();
        } catch (IllegalArgumentException e) {
            callback.onFailed("bad client ip url: " + domain + PATH);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf keeps a null exception message as the text "null".
                answer(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String body = response.body() == null ? "" : response.body().string();
                GSLogger.d(TAG, "client ip: " + response.code() + " " + body);
                // A 2xx status passes the raw body to onSuccess. Any other status goes to onFailed
                // as text such as "http 404", and the body is dropped.
                answer(callback, response.isSuccessful(), response.isSuccessful() ? body : "http " + response.code());
            }
        });
    }

    private void answer(final LocationCallback callback, final boolean ok, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailed(text);
                }
            }
        });
    }
}

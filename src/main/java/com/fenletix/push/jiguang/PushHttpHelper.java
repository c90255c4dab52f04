/*
 * Sends the token-to-user bind report to a backend through one shared OkHttpClient. requestPost
 * resolves the host, then builds the parameter map with createRequestBody, which signs it with
 * createSign. It then converts the map to JSON with mapToJson and enqueues a POST. The result is
 * delivered to the caller's Callback on an OkHttp thread. A missing host is reported synchronously
 * on the caller's thread instead. Each call passes through LogInterceptor, which logs the URL and
 * the full response body.
 */
package com.fenletix.push.jiguang;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.pack.HostUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHttpHelper {

    private OkHttpClient client;
    /**
     * One 5000 ms limit applies to connect, write and read separately.
     */
    private static final int TIME_OUT = 5000;

    private PushHttpHelper(){
        client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new LogInterceptor())
                .build();
    }

    public static PushHttpHelper getInstance(){
        return HttpHelperHolder.INSTANCE;
    }

    private static class HttpHelperHolder{
        private static final PushHttpHelper INSTANCE = new PushHttpHelper();
    }

    public void requestPost(String id, String token, Callback httpCallback){

        //获取域名
        Map<String, ?> hostParams = HostUtils.getInstance().getHostParams("push");
        // Prefer domain, and fall back to domainParked when it is missing or empty.
        Object domain = hostParams.get("domain");
        String hostDomain = domain == null ? "" : domain.toString();

        if (TextUtils.isEmpty(hostDomain)) {
            Object domainParked = hostParams.get("domainParked");
            hostDomain = domainParked == null ? "" : domainParked.toString();
        }

        // When neither host key has a value, the caller's onFailure is invoked directly on the
        // current thread with a null Call, and nothing is enqueued.
        if (TextUtils.isEmpty(hostDomain)) {
            httpCallback.onFailure(null,new IOException("no push host find"));
            LogUtils.d("no push host find");
            return;
        }

        // The host string is concatenated as-is, so a host ending in a slash produces a double
        // slash before "api".
        String url = hostDomain+"/api/v1/report";
        LogUtils.d("sendPushTokenToServer ， requestPost get url:" + url);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(JSON, mapToJson(createRequestBody(id, token)));
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        //添加回调
        client.newCall(request).enqueue(httpCallback);
    }

    /**
     * Sorts the keys lexicographically and joins them as key=value with no separator between
     * pairs. It appends the app key, then returns the lowercase MD5. For example, {b:2, a:1} signs
     * "a=1b=2" followed by the app key.
     */
    private String createSign(Map<String,Object> reqMap) {
        List<String> list = new ArrayList<>(reqMap.keySet());
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for(String s:list){
            sb.append(s).append("=").append(reqMap.get(s));
        }
        LogUtils.d("push加密之前的参数：\n【" +(sb)+"】");
        sb.append(FENLETIX.getInstance().getAppKey());
        return Utils.encrypt(String.valueOf(sb),"md5").toLowerCase();
    }

    private Map<String,Object> createRequestBody(String id,String token){
        Map<String,Object> params = new HashMap<>();
        params.put("app_id", FENLETIX.getInstance().getCommonAppId());
        params.put("channel_id", FENLETIX.getInstance().getChannelStoreId());
        params.put("user_id",id);
        params.put("token",token);
        //设备信息
        params.put("device_id", EnvPool.getInstance().getStringEnv("device_id", ""));
        params.put("s_oneid",EnvPool.getInstance().getStringEnv("soneid", ""));
        //其他信息
        params.put("bundle_id",FENLETIX.getInstance().getBundleID());
        // Sends the integer code of the Android JPush entry, which is 8.
        params.put("platform",PushPlatformType.ANDROID_THIRD_PARTY_JPUSH.getValue());//推送渠道
        // The signature is computed before "sign" is put into the map, so the sign key never signs
        // itself.
        params.put("sign",createSign(params));
        return params;
    }


    /**
     * Copies every map entry into an org.json object; under org.json, putting a null value removes
     * the key, so null fields are omitted from the body.
     */
    private String mapToJson(Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject();
        for (Iterator iterator = data.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            try {
                jsonObject.put(key, data.get(key));
            } catch (JSONException e) {

            }
        }

        return jsonObject.toString();
    }

    /**
     * Reading the body to log it consumes the stream. The response is therefore rebuilt with a new
     * body made from the same string and content type, so later readers still get the content.
     */
    private static class LogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            LogUtils.d("sdk request: " + request.url());
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            String stringBody = responseBody.string();
            LogUtils.d("response="+stringBody);
            response = response.newBuilder().body(ResponseBody.create(responseBody.contentType(), stringBody)).build();
            return response;
        }
    }

}

/*
 * Sends signed HTTP requests for login, third-party login, registration and payment through one
 * OkHttp client that a lazily created singleton builds once. Each public post or get method first
 * points the shared RetryInterceptor at the matching primary and parked domain pair, then passes
 * the full URL and parameters to request. request builds a header map signed with HMAC-SHA256
 * under the app key, and sends either a multipart form POST or a query-string GET. Results reach a
 * PackNetCallBack on the UI thread through SdkManager: 901 for transport or non-200 failures, 902
 * for a body that is not a JSON object. Image downloads and the plain get method send no SDK
 * headers.
 */
package com.fenletix.supremesdk.common;

import android.text.TextUtils;
import android.util.Base64;

import com.fenletix.agreement.network.HostUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.net.interceptor.NetworkInterceptor;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.listener.DownloadCallBack;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.SdkManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HttpHelper {
    /**
     * Milliseconds; OkHttp applies the 5000 ms separately to connect, write and read, so one call,
     * and any retries the interceptor makes, can run longer than five seconds in total.
     */
    private final static int TIME_OUT = 5 * 1000;
    /**
     * These two codes only pick the branch in request; any value other than REQUEST_GET is sent as
     * a POST.
     */
    private final static int REQUEST_GET = 1;
    private final static int REQUEST_POST = 2;
    /**
     * Each Parked field is passed as the second host, beside its primary, to
     * RetryInterceptor.setUrl. The constructor overwrites every one of these from the host params,
     * so the "" initial values do not survive and a missing key leaves null.
     */
    private String mLoginDomain;
    private String mLoginDomainParked = "";
    private String mThirdLoginDomain = "";
    private String mThirdLoginDomainParked = "";
    private String mRegisterDomain = "";
    private String mRegisterDomainParked = "";
    private String mPayDomain = "";
    private String mPayDomainParked = "";
    private String mForgetPwdDomain = "";
    private OkHttpClient client;
    /**
     * HMAC key built once from the UTF-8 bytes of the app key and reused by every getHeaderSign
     * call.
     */
    private SecretKeySpec secretKey;
    /**
     * A single interceptor serves all calls; each public request method resets its hosts before
     * enqueuing.
     */
    private RetryInterceptor mRetryInterceptor;

    /**
     * Runs once, on the first getInstance call. OkHttp runs application interceptors in the order
     * they were added, so NetworkInterceptor sees each request before the retry logic and sees its
     * response after it.
     */
    private HttpHelper() {
        JSONObject jsonObject = HostUtil.getInstance().getHostParams("ykSdk");
        Logger.showLogD("supreme host map is :" + jsonObject.toJSONString());
        mRetryInterceptor = new RetryInterceptor();
        mLoginDomain = jsonObject.getString("loginDomain");
        mLoginDomainParked = jsonObject.getString("loginDomainParked");
        mThirdLoginDomain = jsonObject.getString("thirdLoginDomain");
        mThirdLoginDomainParked = jsonObject.getString("thirdLoginDomainParked");
        mRegisterDomain = jsonObject.getString("registerDomain");
        mRegisterDomainParked = jsonObject.getString("registerDomainParked");
        mPayDomain = jsonObject.getString("payDomain");
        mPayDomainParked = jsonObject.getString("payDomainParked");
        mForgetPwdDomain = jsonObject.getString("forgetPwdDomain");
        client = new OkHttpClient.Builder().connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS).writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS).readTimeout(TIME_OUT, TimeUnit.MILLISECONDS).addInterceptor(new NetworkInterceptor(NetworkDataCollectorTools.getInstance())).addInterceptor(mRetryInterceptor).build();
        secretKey = new SecretKeySpec(PackUtils.getInstance().getAppKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    }

    public String getForgetPwdDomain() {
        return mForgetPwdDomain;
    }

    /**
     * The JVM initializes this holder class only on its first use, so the constructor runs a
     * single time, on the first getInstance call.
     */
    private static class HttpHelperHolder {
        private static final HttpHelper instance = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return HttpHelperHolder.instance;
    }

    /**
     * Plain GET with no SDK headers or signature. Both callbacks run on an OkHttp worker thread,
     * not on the UI thread as in request, and a successful body is read fully into memory before
     * onSuccess.
     */
    public void downloadImageToDrawableAsync(String imageUrl, final DownloadCallBack callback) {
        Request request = new Request.Builder().url(imageUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.showLogD("Image load failed: " + e.getMessage());
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or a missing body goes to onFailed, logging the status code.
                if (response.isSuccessful() && response.body() != null) {
                    byte[] imageBytes = response.body().bytes();
                    callback.onSuccess(imageBytes);
                } else {
                    Logger.showLogD("Image load failed with code: " + response.code());
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * url is appended directly to the domain, so it is a path relative to that domain; setUrl must
     * run before request so the interceptor knows which pair to retry against.
     */
    public void postLoginRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        request(REQUEST_POST, mLoginDomain + url, params, packNetCallBack);
    }

    public void postThirdLoginRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mThirdLoginDomain, mThirdLoginDomainParked);
        request(REQUEST_POST, mThirdLoginDomain + url, params, packNetCallBack);
    }

    public void postRegisterRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mRegisterDomain, mRegisterDomainParked);
        request(REQUEST_POST, mRegisterDomain + url, params, packNetCallBack);
    }

    public void postPayRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mPayDomain, mPayDomainParked);
        request(REQUEST_POST, mPayDomain + url, params, packNetCallBack);
    }

    /**
     * GET counterparts reuse the same domain pairs; parameters travel in the query string.
     */
    public void getLoginRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        request(REQUEST_GET, mLoginDomain + url, params, packNetCallBack);
    }

    public void getPayRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mPayDomain, mPayDomainParked);
        request(REQUEST_GET, mPayDomain + url, params, packNetCallBack);
    }

    /**
     * Builds a fresh map for every request. Every environment value defaults to "". X-Request-Id
     * is a new random UUID each time, so the signature changes on every call even with identical
     * parameters.
     */
    private Map<String, String> getHeaderMap() {
        Map<String, String> hashMap = new HashMap<>();
        String device_id = EnvPool.getInstance().getStringEnv("device_id", "");
        String deviceModule = EnvPool.getInstance().getStringEnv("device_model", "");
        String soneId = EnvPool.getInstance().getStringEnv("soneid", "");
        String netType = EnvPool.getInstance().getStringEnv("net_type", "");
        String packageName = EnvPool.getInstance().getStringEnv("app_package_name", "");
        String requestId = UUID.randomUUID() + "";
        String buildBrand = EnvPool.getInstance().getStringEnv("build_brand", "");
        String systemVersion = EnvPool.getInstance().getStringEnv("system_version", "");
        hashMap.put("Accept-Language", "zh-Hans");
        hashMap.put("X-App-Id", SdkManager.getInstance().getConfig().getAppId());
        hashMap.put("X-Device-Id", device_id);
        hashMap.put("X-Client-Device-Id", device_id);
        hashMap.put("X-Device-Model", deviceModule);
        hashMap.put("X-Net-Type", netType);
        hashMap.put("X-Package-Name", packageName);
        hashMap.put("X-Request-Id", requestId);
        hashMap.put("X-S-OneId", soneId);
        hashMap.put("X-SDK-Version", "2.25.0");
        hashMap.put("X-System-Type", "Android");
        hashMap.put("X-Device-Brand", buildBrand);
        hashMap.put("X-System-Version", systemVersion);
        hashMap.put("X-Channel-Id", SdkManager.getInstance().getConfig().getChannelId());
        hashMap.put("X-Link-Id", EnvUtils.getInstance().getStringFromEnv("sdk_linkid", ""));
        SDKParams channelInfo = PackUtils.getInstance().getSDKParams();
        String gsChannelId = channelInfo.getString("GS_Channel_Pack_ID", "");
        // An empty "GS_Channel_Pack_ID" falls back to "gs_supreme_channel_packId"; if both are
        // empty the header is "".
        if (TextUtils.isEmpty(gsChannelId)) {
            gsChannelId = channelInfo.getString("gs_supreme_channel_packId", "");
        }
        hashMap.put("X-Channel-PackId", gsChannelId);

        // Signs every header put above, including Accept-Language; it has to run after the last
        // put and before X-Signature is added, so the signature never covers itself.
        String signature = getHeaderSign(hashMap);
        hashMap.put("X-Signature", signature);
        return hashMap;
    }

    /**
     * Sorts entries by key with String.compareTo, which is case-sensitive UTF-16 order, and writes
     * one trimmed "key=value\n" line per entry. A null value becomes "null" through
     * String.valueOf. Example: {"X-B":" 1","A":"2"} yields "A=2\nX-B=1\n". The 32-byte HMAC is
     * Base64-encoded into 44 characters. Base64.DEFAULT ends the text with a line break, which is
     * stripped. Any exception is logged and the method returns "".
     */
    public String getHeaderSign(Map<String, String> data) {
        // 1. 按key字典序排序
        List<Map.Entry<String, String>> entryList = new ArrayList<>(data.entrySet());
        Collections.sort(entryList, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));

        // 2. 拼接排序后的键值对
        StringBuilder sortedStr = new StringBuilder();
        for (Map.Entry<String, String> entry : entryList) {
            String key = entry.getKey().trim();
            String value = String.valueOf(entry.getValue()).trim();
            sortedStr.append(key).append("=").append(value).append("\n");
        }

        // 3. 计算 HMAC-SHA256
        String sortedString = sortedStr.toString();
        String lastKey = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] hmacBytes = mac.doFinal(sortedString.getBytes(StandardCharsets.UTF_8));
            lastKey = Base64.encodeToString(hmacBytes, Base64.DEFAULT);
            Logger.showLogD("last key is:" + lastKey);
            lastKey = lastKey.replace("\n", "");
        } catch (Exception e) {
            Logger.showLogD("header sign exception:" + e.getMessage());
        }
        return lastKey;
    }


    /**
     * Copies the map into OkHttp Headers in HashMap iteration order; the order does not matter
     * because the signature sorts keys on its own. OkHttp rejects null header values, so every
     * value in the map must be non-null.
     */
    private Headers getHeaders() {
        Headers.Builder builder = new Headers.Builder();
        Map<String, String> headerMap = getHeaderMap();
        Set<String> strings = headerMap.keySet();
        for (String key : strings) {
            builder.add(key, headerMap.get(key));
        }
        return builder.build();
    }

    /**
     * Headers, including the signature, are built on the calling thread before enqueue; both
     * callbacks post their work to the UI thread through SdkManager.runOnUiThread.
     */
    private void request(int requestType, String url, Map<String, String> map, PackNetCallBack packNetCallBack) {
        Logger.showLogD("HttpRequestParmas  :  " + JSON.toJSONString(map));
        Headers headers = getHeaders();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                SdkManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Timeouts and other IO errors both report 901 with the same message and
                        // differ only in the log line.
                        if (e instanceof SocketTimeoutException) {
                            Logger.showLogI("request failed,net time out");
                            packNetCallBack.failed(901, "网络异常，请稍后重试。");
                        } else {
                            Logger.showLogI("request failed,net error");
                            packNetCallBack.failed(901, "网络异常，请稍后重试。");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                SdkManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; any other status, including other
                        // 2xx codes, reports 901. A body that cannot be read or is not a JSON
                        // object reports 902.
                        int code = response.code();
                        if (code == 200) {
                            try {
                                String data = response.body().string();
                                org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                                packNetCallBack.success(jsonObject);
                            } catch (Exception e) {
                                Logger.showLogI("request failed,parse json error");
                                packNetCallBack.failed(902, "服务器数据解析错误，请稍后重试。");
                            }
                        } else {
                            Logger.showLogI("request failed,net code=" + code);
                            packNetCallBack.failed(901, "网络异常，请稍后重试。");
                        }
                    }
                });
            }
        };
        // The query string comes from covertMapToString and always follows "?", so an empty map
        // gives a URL ending in "?".
        if (requestType == REQUEST_GET) {
            String param = covertMapToString(map);
            Request request = new Request.Builder().url(url + "?" + param).get().headers(headers).build();
            client.newCall(request).enqueue(callback);
        } else {
            // POST sends multipart/form-data with one text part per entry and carries no body
            // signature.
            MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                multipartBody.addFormDataPart(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            MultipartBody build = multipartBody.build();
            Request request = new Request.Builder().url(url).post(build).headers(headers).build();
            client.newCall(request).enqueue(callback);
        }
    }

    /**
     * Unsigned GET with no SDK headers; the caller's Callback runs on the OkHttp thread.
     */
    public void get(String url, Map<String, String> map, Callback callback) {
        String param = covertMapToString(map);
        Request request = new Request.Builder().url(url + "?" + param).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Joins entries as key=value with "&" in HashMap order and appends keys and values verbatim,
     * without encoding; a null value becomes "null". Example: {a=1,b=2} gives "a=1&b=2", possibly
     * in the other order. The trailing "&" is dropped, and an empty map gives "".
     */
    public String covertMapToString(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> strings = map.keySet();
        for (String key : strings) {
            String value = map.get(key);
            stringBuilder.append(key).append("=").append(value);
            stringBuilder.append("&");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }
}

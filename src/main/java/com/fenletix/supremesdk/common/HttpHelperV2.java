/*
 * Sends login and payment requests as JSON POST bodies signed twice: an HMAC-SHA256 header
 * signature built like HttpHelper's, and an MD5 body signature added to the parameters under
 * "sign". Every public request method, including the get-named ones, sets the shared
 * RetryInterceptor to the login or pay domain pair and calls request. request builds the headers,
 * signs the map, serializes it with fastjson and enqueues it on one OkHttp client. Results reach
 * PackNetCallBack on the UI thread, with 901 for transport or non-200 failures and 902 for an
 * unparsable body. getRequestParamString is a separate value-concatenation signing routine that
 * returns a JSON string and sends nothing.
 */
package com.fenletix.supremesdk.common;

import android.text.TextUtils;
import android.util.Base64;

import com.fenletix.agreement.network.HostUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.net.interceptor.NetworkInterceptor;
import com.fenletix.core.util.pack.PackUtils;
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

/**
 * 登录 支付域名等其他一些定向为json请求 走新的签名逻辑
 */
public class HttpHelperV2 {
    /**
     * 5000 ms, applied separately by OkHttp to connect, write and read; the two request codes are
     * not referenced by request, which always POSTs.
     */
    private final static int TIME_OUT = 5 * 1000;
    private final static int REQUEST_GET = 1;
    private final static int REQUEST_POST = 2;
    /**
     * Only the login and pay pairs are kept; the third-party login and register methods route to
     * the login pair. The constructor replaces these "" defaults with whatever getString returns,
     * including null.
     */
    private String mLoginDomain;
    private String mLoginDomainParked = "";
    private String mPayDomain = "";
    private String mPayDomainParked = "";
    private String mForgetPwdDomain = "";
    private OkHttpClient client;
    private SecretKeySpec secretKey;
    private RetryInterceptor mRetryInterceptor;

    /**
     * Runs once through the holder; interceptor order matches HttpHelper, with the network
     * collector added before the retry interceptor.
     */
    private HttpHelperV2() {
        JSONObject jsonObject = HostUtil.getInstance().getHostParams("ykSdk");
        Logger.showLogD("supreme host map is :" + jsonObject.toJSONString());
        mRetryInterceptor = new RetryInterceptor();
        mLoginDomain = jsonObject.getString("loginDomain");
        mLoginDomainParked = jsonObject.getString("loginDomainParked");
        mPayDomain = jsonObject.getString("payDomain");
        mPayDomainParked = jsonObject.getString("payDomainParked");
        mForgetPwdDomain = jsonObject.getString("forgetPwdDomain");
        client = new OkHttpClient.Builder().connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS).writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS).readTimeout(TIME_OUT, TimeUnit.MILLISECONDS).addInterceptor(new NetworkInterceptor(NetworkDataCollectorTools.getInstance())).addInterceptor(mRetryInterceptor).build();
        // HMAC key from the UTF-8 app key, used only for the header signature; the body signature
        // appends the raw app key text instead.
        secretKey = new SecretKeySpec(PackUtils.getInstance().getAppKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    }

    public String getForgetPwdDomain() {
        return mForgetPwdDomain;
    }

    /**
     * The JVM initializes the holder on first access, so one instance is built, lazily, on the
     * first getInstance call.
     */
    private static class HttpHelperHolder {
        private static final HttpHelperV2 instance = new HttpHelperV2();
    }

    public static HttpHelperV2 getInstance() {
        return HttpHelperHolder.instance;
    }

    /**
     * url is a path appended directly to the domain; setUrl must precede request so retries target
     * the same pair.
     */
    public void postLoginRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        request(mLoginDomain + url, params, packNetCallBack);
    }

    /**
     * Sends to the login domain pair, the same destination as postLoginRequest.
     */
    public void postThirdLoginRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        request(mLoginDomain + url, params, packNetCallBack);
    }

    public void postRegisterRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        request(mLoginDomain + url, params, packNetCallBack);
    }

    public void postPayRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mPayDomain, mPayDomainParked);
        request(mPayDomain + url, params, packNetCallBack);
    }

    /**
     * Goes through request like the post methods, so the parameters travel as a signed JSON POST
     * body, not a query string.
     */
    public void getLoginRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        request(mLoginDomain + url, params, packNetCallBack);
    }

    public void getPayRequest(String url, Map<String, String> params, PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mPayDomain, mPayDomainParked);
        request(mPayDomain + url, params, packNetCallBack);
    }

    /**
     * The SDK version comes from the "gs_supreme_version" pack param and falls back to a fixed
     * string when empty. X-Channel-PackId reads only "GS_Channel_Pack_ID", with no second key. A
     * new UUID per call changes the signature every request.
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
        String version = PackUtils.getInstance().getSDKParams().getString("gs_supreme_version", "");
        if (TextUtils.isEmpty(version)) {
            version = "2.25.0";
        }
        hashMap.put("X-SDK-Version", version);
        hashMap.put("X-System-Type", "Android");
        hashMap.put("X-Device-Brand", buildBrand);
        hashMap.put("X-System-Version", systemVersion);
        hashMap.put("X-Channel-Id", SdkManager.getInstance().getConfig().getChannelId());
        hashMap.put("X-Channel-PackId", PackUtils.getInstance().getSDKParams().getString("GS_Channel_Pack_ID", ""));
        hashMap.put("X-Link-Id", EnvUtils.getInstance().getStringFromEnv("sdk_linkid", ""));
        // Must follow every other put so the signature covers all headers but not X-Signature
        // itself.
        String signature = getHeaderSign(hashMap);
        hashMap.put("X-Signature", signature);
        return hashMap;
    }

    /**
     * Sorts by key with String.compareTo and joins trimmed "key=value\n" lines; a null value signs
     * as "null". Example: {"X-B":" 1","A":"2"} yields "A=2\nX-B=1\n". The Base64 text of the
     * 32-byte HMAC has its line break removed. On any exception it logs and returns "".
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
     * HashMap order is fine here because the signature was computed over sorted keys.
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
     * Sorts keys in natural String order and concatenates key=value pairs with no separator
     * between them, then appends the raw app key. The result is MD5-hashed through EncryptUtils
     * and lowercased. Example: {b=2,a=1} hashes "a=1b=2" plus the app key. A null value appends
     * "null".
     */
    public String createBodySign(Map<String, String> params) {
        List<String> paramsList = new ArrayList(params.keySet());
        Collections.sort(paramsList);
        StringBuilder sb = new StringBuilder();
        for (String key : paramsList) {
            sb.append(key).append("=").append(params.get(key));
        }
        Logger.showLogD("body sign=" + sb);
        sb.append(PackUtils.getInstance().getAppKey());
        return EncryptUtils.encrypt(String.valueOf(sb), "md5").toLowerCase();
    }

    /**
     * Headers are built on the calling thread; both callbacks post to the UI thread, and only
     * status 200 with a JSON-object body counts as success.
     */
    private void request(String url, Map<String, String> map, PackNetCallBack packNetCallBack) {
        Logger.showLogD("HttpRequestParmas  :  " + JSON.toJSONString(map));
        Headers headers = getHeaders();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                SdkManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches report 901 with the same message and differ only in the
                        // log line.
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
                        // Any status other than exactly 200 reports 901; an unreadable or
                        // non-object body reports 902.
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
        // The sign is computed before "sign" is put into the map, so it covers only the caller's
        // parameters. The map is changed in place, so it must be mutable. If the same map is
        // reused, the previous "sign" is signed along with the new parameters and then
        // overwritten.
        String bodySign = createBodySign(map);
        Logger.showLogD("body sign=" + bodySign);
        map.put("sign", bodySign);
        // Serialized after the put, so the JSON body carries the parameters plus "sign". OkHttp
        // encodes the string as UTF-8 because the media type names no charset.
        String requestParamString = JSON.toJSONString(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestParamString);
        Request request = new Request.Builder().url(url).post(requestBody).headers(headers).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Returns "" for a null or empty map. Otherwise it sorts entries by key and concatenates only
     * the trimmed values. It appends the app key as transformed by EncryptUtils.secToNor, then
     * takes the lowercase MD5. It returns the trimmed parameters plus "sign" as JSON. Example:
     * {b:" 2", a:"1"} hashes "12" followed by the transformed key.
     */
    public String getRequestParamString(Map<String, String> params) {
        String result = "";
        if (params == null || params.isEmpty()) return result;
        //第一步：把参数params的key进行字典排序
        List<Map.Entry<String, String>> entryList = new ArrayList<>(params.entrySet());
        Collections.sort(entryList, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));
        //第二步：按排序后的顺序把参数值依次拼接 value1value2
        JSONObject requestParamsJson = new JSONObject();
        for (Map.Entry<String, String> entry : entryList) {
            String key = entry.getKey().trim();
            String value = String.valueOf(entry.getValue()).trim();
            requestParamsJson.put(key, value);
            result += value;
        }
        //第三步：拼接好的字符串+appKey
        result = result.trim() + EncryptUtils.secToNor(PackUtils.getInstance().getAppKey());

        //第四步：MD5加密
        String sign = EncryptUtils.MD5(result);
        //第五步：MD5加密转换成小写
        result = sign.toLowerCase();
        requestParamsJson.put("sign", result);
        Logger.showLogD("body sign=" + result);
        return requestParamsJson.toString();
    }

    /**
     * Unsigned GET without SDK headers or retry-host setup; the caller's Callback runs on the
     * OkHttp thread.
     */
    public void get(String url, Map<String, String> map, Callback callback) {
        String param = covertMapToString(map);
        Request request = new Request.Builder().url(url + "?" + param).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Joins key=value pairs with "&" in HashMap order, verbatim and without encoding. Example:
     * {a=1,b=2} gives "a=1&b=2" in either order. The trailing "&" is removed, and an empty map
     * returns "".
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

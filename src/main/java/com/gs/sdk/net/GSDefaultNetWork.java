/*
 * Sends the SDK's HTTP requests through one OkHttp client that is configured once, in the
 * singleton's constructor. Each result reaches the caller's Handler as a Message: what 0 carries
 * the response body, and what 1 carries a failure text. postContentRequest loads the primary and
 * parked hosts through initNetWork, moves the request path onto one of those hosts, and posts JSON
 * with signed device headers. Some failures on the primary host resend the request to the parked
 * host. After any parked-host response, isDomainParkedHostSuccess stays true and later content
 * requests go straight there. The other post and get methods keep the caller's URL and add OneId
 * and lang headers.
 */
package com.gs.sdk.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.adapter.GSHostNetWorkAdapter;
import com.gs.sdk.net.callback.StringCallback;
import com.gs.sdk.net.constants.MediaTypeConstant;
import com.gs.sdk.net.exception.ResponeseCodeException;
import com.gs.sdk.net.interceptor.LoggerInterceptor;
import com.gs.sdk.net.interceptor.RetryIntercepter;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.NetworkDataCollectorTools;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.net.interceptor.NetworkInterceptor;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 通用网络请求，如存在项目网络框架，可使用{@link com.gs.sdk.adapter.GSHostNetWorkAdapter}进行网络请求适配，说明文档参考{@linkplain com.gs.sdk.adapter.GSHostNetWorkAdapter}
 */
public class GSDefaultNetWork extends GSHostNetWorkAdapter {
    /**
     * Primary base URL read from the host params. It stays empty until initNetWork runs, and a
     * non-empty value is what marks initialization as done.
     */
    private String domainHost;
    /**
     * Fallback base URL. When no parked domain is configured, initNetWork sets it to domainHost.
     */
    private String domainParkedHost;
    /**
     * Set to true by the first response from the parked host and never reset here, so from then on
     * postContentRequest skips the primary host.
     */
    private boolean isDomainParkedHostSuccess = false;
    /**
     * Connect and read timeout in seconds. The constructor overwrites it with 8 or 5 before the
     * client is built.
     */
    private long timeOut = 8;
    /**
     * Compares characters 1 and 2 of GS_COMMON_APPID with "02". For example, "x02abc" gives "02"
     * and returns true, while an id shorter than 3 characters gives "" and returns false.
     */
    private boolean isOverSea() {
        String appId = FENLETIX.getInstance().getDevelopParams().getString("GS_COMMON_APPID", "");
        String oversea = appId.length() < 3 ? "" : appId.substring(1, 3);
        GSLogger.d(getClass().getName(), "isOverSea: " + appId);
        return oversea.equals("02");
    }

    public GSDefaultNetWork() {
        if (isOverSea()) {
            timeOut = 8;
        } else {
            timeOut = 5;
        }
        // OkHttp's own retry on connection failure is turned off, and the three interceptors run
        // in the order they are added. Proxy.NO_PROXY makes every connection direct, ignoring any
        // system proxy settings.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(new RetryIntercepter(3))
                .addInterceptor(new LoggerInterceptor(true))
                .addInterceptor(new NetworkInterceptor(NetworkDataCollectorTools.getInstance()))

                .proxy(Proxy.NO_PROXY)
                .build());
    }

    /**
     * Holder idiom: INSTANCE, and with it the shared client, is created on the first getInstance
     * call, and the JVM runs that class initialization only once.
     */
    private static class GSDefaultNetWorkHolder {
        private static final GSDefaultNetWork INSTANCE = new GSDefaultNetWork();
    }

    public static GSDefaultNetWork getInstance() {
        return GSDefaultNetWorkHolder.INSTANCE;
    }

    /**
     * Strips exactly one trailing slash so that adding a path that starts with "/" does not give
     * "//". For example, "h/" becomes "h", and null or empty input gives "".
     */
    public String formatHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        if (host.endsWith("/")) {
            return host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * A relative path starting with "/" is returned as is. For an absolute URL only the path is
     * kept, so the host and query are dropped. An unparseable URL yields "", and the rewritten URL
     * is then just the host.
     */
    public String getHostPath(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return "";
        }
        if (requestUrl.startsWith("/")) {// 直接取值
            return requestUrl;
        }
        String path = "";
        try {
            URL destUrl = new URL(requestUrl);
            String origin = destUrl.getPath();
            path = origin;
        } catch (MalformedURLException exception) {
        }
        return path;
    }

    /**
     * Loads the hosts lazily. If the config has no domain, domainHost stays empty and the lookup
     * repeats on every call.
     */
    public void initNetWork() {
        // 若已完成初始化，则不需要再次进行初始化。
        if (!TextUtils.isEmpty(domainHost)) {
            return;
        }

        Map<String, Object> hostParams = HostUtils.getInstance().getHostParams("fenleTix");
        // A missing key becomes "" rather than the text "null".
        domainHost = hostParams.get("domain") == null ? "" : String.valueOf(hostParams.get("domain"));
        domainParkedHost = hostParams.get("domainParked") == null ? "" : String.valueOf(hostParams.get("domainParked"));
        if (TextUtils.isEmpty(domainParkedHost)) {
            domainParkedHost = domainHost;
        }
    }

    /**
     * The host is chosen by isDomainParkedHostSuccess, which the parked-host callback sets
     * asynchronously, so requests already in flight may still use the primary host.
     */
    @Override
    public void postContentRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, Handler requestHandle) {
        initNetWork();
        // 对入参进行封装，因为会存在动态host的情况，所以在不同的执行状态下对url进行封装。
        if (isDomainParkedHostSuccess) {
            postDomainParkedHostContentRequest(requestTag, requestUrl, requstParams, headers, requestHandle);
        } else {
            postDomainHostContentRequest(requestTag, requestUrl, requstParams, headers, requestHandle);
        }
    }

    /**
     * Builds device and app headers from the environment, with a new UUID on each call so every
     * request gets its own X-Request-Id. X-Signature covers only the entries put before it, so
     * ApiVersion and the OneId and lang headers that callers add afterwards are not signed. Adding
     * a header above the signing step changes what is signed.
     */
    private Map<String, Object> getHeaderMap() {
        Map<String, Object> headerMap = new HashMap<>();
        String deviceId= EnvPool.getInstance().getStringEnv("device_id","");
        String deviceModel= EnvPool.getInstance().getStringEnv("device_model","");
        String soneId = EnvPool.getInstance().getStringEnv("soneid","");
        String netType= EnvPool.getInstance().getStringEnv("net_type","");
        String packageName = EnvPool.getInstance().getStringEnv("app_package_name","");
        String requestId = ""+UUID.randomUUID();
        String brand= EnvPool.getInstance().getStringEnv("build_brand","");
        String systemVersion= EnvPool.getInstance().getStringEnv("system_version","");
        headerMap.put("Accept-Language", EnvUtils.getInstance().getStringFromEnv("language",""));
        headerMap.put("X-App-Id", FENLETIX.getInstance().getCommonAppId());
        headerMap.put("X-Device-Id", deviceId);
        headerMap.put("X-Client-Device-Id", deviceId);
        headerMap.put("X-Device-Model", deviceModel);
        headerMap.put("X-Net-Type", netType);
        headerMap.put("X-Package-Name", packageName);
        headerMap.put("X-Request-Id", requestId);
        headerMap.put("X-S-OneId", soneId);
        headerMap.put("X-SDK-Version", FENLETIX.getInstance().getGSVersion());
        headerMap.put("X-System-Type", "Android");
        headerMap.put("X-Device-Brand",brand);
        headerMap.put("X-System-Version",systemVersion);
        headerMap.put("X-Channel-Id",FENLETIX.getInstance().getChannelStoreId());
        headerMap.put("X-Channel-PackId", PackUtils.getInstance().getSDKParams().getString("GS_Channel_Pack_ID",""));
        String sdkLinkId = EnvUtils.getInstance().getStringFromEnv("sdk_linkid","");
        headerMap.put("X-Link-Id",sdkLinkId);
        String signature = Utils.signHeader(object2string(headerMap));
        headerMap.put("X-Signature", signature);
        headerMap.put("ApiVersion", FENLETIX.getInstance().getGSVersion());
        return headerMap;
    }

    /**
     * When requestTag is non-null and domainHost is set, the URL becomes the primary host plus the
     * request path. Otherwise the caller's URL is used unchanged. The headers that are sent come
     * from getHeaderMap plus OneId and lang.
     */
    private void postDomainHostContentRequest(Map<String, String> requestTag, final String requestUrl, final Map<String, Object> requstParams, Map<String, Object> headers, final Handler requestHandle) {
        String tempRequestUrl = requestUrl;
        // 首先确认是否配置了域名host
        if (requestTag != null && !TextUtils.isEmpty(domainHost)) {
            // 拼接新的链接，
            tempRequestUrl = formatHost(domainHost).concat(getHostPath(requestUrl));
        }
        final String finalRequestUrl = tempRequestUrl;
        final Map headerMap = getHeaderMap();
        final Map finalRequestHeaders = headers == null || headers.isEmpty() ? new HashMap() : headers;
        // OneId entries are added after signing and replace any same-named keys.
        final Map<String, String> onIDMap = OneIdHelper.getInstance().getOneId();
        for (String key : onIDMap.keySet()) {
            headerMap.put(key, String.valueOf(onIDMap.get(key)));
        }
        headerMap.put("lang", EnvUtils.getInstance().getStringFromEnv("language",""));
        // The body is requstParams serialized to JSON by fastjson.
        OkHttpUtils.postString().mediaType(MediaTypeConstant.MEDIA_TYPE_JSON).url(finalRequestUrl).content(JSON.toJSONString(requstParams)).headers(object2string(headerMap)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An unknown host, a timeout, any RuntimeException or a ResponeseCodeException
                // resends the request to the parked host. The parked method takes the path from
                // finalRequestUrl again, which swaps the primary host for the parked one. Every
                // other exception is reported as what 1.
                if (e instanceof UnknownHostException || e instanceof SocketTimeoutException
                        || e instanceof RuntimeException || e instanceof ResponeseCodeException) {
                    GSDefaultNetWork.this.postDomainParkedHostContentRequest(requestTag, finalRequestUrl, requstParams, finalRequestHeaders, requestHandle);
                    return;
                }
                // 默认请求失败！
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.d("网络请求成功：【" + response + "】");
                // A null body counts as a failure and is reported with a fixed message.
                if (null == response) {
                    // 默认请求失败！
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                    return;
                }

                Message message = new Message();
                message.obj = response;
                // 默认请求成功！
                message.what = 0;
                requestHandle.sendMessage(message);
            }
        });
    }

    /**
     * Same URL rewrite and headers as the primary path, but on error it reports what 1 directly
     * and does not retry again.
     */
    private void postDomainParkedHostContentRequest(Map<String, String> requestTag, String requestUrl, final Map<String, Object> requstParams, Map<String, Object> headers, final Handler requestHandle) {
        String tempRequestUrl = requestUrl;
        // 首先确认是否配置了域名host
        if (requestTag != null && !TextUtils.isEmpty(domainParkedHost)) {
            // 拼接新的链接，
            tempRequestUrl = formatHost(domainParkedHost).concat(getHostPath(requestUrl));
        }
        final String finalRequestUrl = tempRequestUrl;
        Map<String, Object> finalRequestHeaders = headers == null || headers.isEmpty() ? new HashMap<String, Object>() : headers;


        final Map headerMap = getHeaderMap();
        final Map<String, String> onIDMap = OneIdHelper.getInstance().getOneId();
        for (String key : onIDMap.keySet()) {
            headerMap.put(key, String.valueOf(onIDMap.get(key)));
        }
        headerMap.put("lang", EnvUtils.getInstance().getStringFromEnv("language",""));
        OkHttpUtils.postString().mediaType(MediaTypeConstant.MEDIA_TYPE_JSON).url(finalRequestUrl).content(JSON.toJSONString(requstParams)).headers(object2string(headerMap)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                // The flag is set before the null check, so even a null body sends all later
                // content requests to the parked host.
                isDomainParkedHostSuccess = true;
                if (null == response) {
                    // 默认请求失败！
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                    return;
                }

                Message message = new Message();
                message.obj = response;
                // 默认请求成功！
                message.what = 0;
                requestHandle.sendMessage(message);
            }
        });
    }

    /**
     * Returns true for any method name.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    /**
     * Posts the caller's JSON string to the caller's URL with no host rewrite and no signed
     * headers. A non-empty headers map passed in is modified in place.
     */
    @Override
    public void postContentJsonRequest(Map<String, String> requestTag, String requestUrl, String requstJsonParams, Map<String, Object> headers, final Handler requestHandle) {
        if (headers == null || headers.isEmpty()) {
            headers = new HashMap<>();
        }
        // OneId comes from FENLETIX here, not OneIdHelper. Its values overwrite same-named caller
        // headers.
        Map<String, String> onIDMap = FENLETIX.getInstance().getOneID();
        for (String key : onIDMap.keySet()) {
            headers.put(key, String.valueOf(onIDMap.get(key)));
        }
        // lang is written last, so it overrides a caller header with the same name.
        headers.put("lang", EnvUtils.getInstance().getStringFromEnv("language",""));
        LogUtils.d("GSSDK网络请求链接：【" + requestUrl + "】");
        LogUtils.d("GSSDK网络请求参数：【" + requstJsonParams + "】");
        LogUtils.d("GSSDK网络请求头参数：【" + JSON.toJSONString(headers) + "】");
        OkHttpUtils.postString().mediaType(MediaTypeConstant.MEDIA_TYPE_JSON).url(requestUrl).content(requstJsonParams).headers(object2string(headers)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.d("GSSDK网络请求失败：【" + FENLETIX.getInstance().printErrorInfo(e) + "】");
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.d("GSSDK网络请求成功：【" + response + "】");
                if (null == response) {
                    // 默认请求失败！
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                    return;
                }

                Message message = new Message();
                message.obj = response;
                // 默认请求成功！
                message.what = 0;
                requestHandle.sendMessage(message);
            }
        });
    }

    /**
     * Sends requstParams as form parameters to the unchanged URL. Like postContentJsonRequest, it
     * modifies a non-empty caller headers map in place.
     */
    @Override
    public void postRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, final Handler requestHandle) {
        if (headers == null || headers.isEmpty()) {
            headers = new HashMap<>();
        }
        Map<String, String> onIDMap = FENLETIX.getInstance().getOneID();
        LogUtils.d("postRequest---oneid:" + onIDMap.toString());
        for (String key : onIDMap.keySet()) {
            headers.put(key, onIDMap.get(key) + "");
        }
        headers.put("lang", EnvUtils.getInstance().getStringFromEnv("language",""));
        OkHttpUtils.post().url(requestUrl).params(object2string(requstParams)).headers(object2string(headers)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.d("postRequest: " + JSON.toJSONString(response));
                if (null == response) {
                    // 默认请求失败！
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                    return;
                }
                // 默认请求成功！
                Message message = new Message();
                message.obj = response;
                message.what = 0;
                requestHandle.sendMessage(message);
            }
        });
    }

    /**
     * Unlike the other methods, onResponse here does not check for null, so a null body is
     * delivered as what 0 with a null obj.
     */
    @Override
    public void getRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, final Handler requestHandle) {
        if (headers == null || headers.isEmpty()) {
            headers = new HashMap<>();
        }
        Map<String, String> onIDMap = FENLETIX.getInstance().getOneID();
        LogUtils.d("getRequest---oneid:" + onIDMap.toString());
        for (String key : onIDMap.keySet()) {
            headers.put(key, onIDMap.get(key) + "");
        }
        headers.put("lang", EnvUtils.getInstance().getStringFromEnv("language",""));
        OkHttpUtils.get().url(requestUrl).params(object2string(requstParams)).headers(object2string(headers)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                // 默认请求成功！
                Message message = new Message();
                message.obj = response;
                message.what = 0;
                requestHandle.sendMessage(message);
            }
        });
    }

    @Override
    public void getContentRequest(Map<String, String> requestTag, String requestUrl, Map<String, Object> requstParams, Map<String, Object> headers, Handler requestHandle) {

    }
}

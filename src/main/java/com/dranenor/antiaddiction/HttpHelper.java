/*
 * Sends the anti-addiction JSON POST requests asynchronously through one OkHttp client. The
 * singleton reads the primary and fallback domains from HostUtil's "antiAddictionSdk" entry. It
 * then builds a client with 5-second timeouts and a RetryInterceptor, and fixes the device headers
 * once. Each request carries its PackNetCallBack as the request tag, and the shared mCallback
 * takes it back from the tag. Network errors and non-200 codes go to failed with 901, unparseable
 * bodies with 902, and parsed JSON goes to success. These callbacks run on an OkHttp dispatcher
 * thread, not the UI thread.
 */
package com.dranenor.antiaddiction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.fenletix.core.util.env.pool.EnvPool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    //超时时间
    private static final int TIME_OUT = 5000;

    private OkHttpClient client;

    /**
     * The headers are built once in the constructor, so later changes to the environment values do
     * not reach requests.
     */
    private Headers mHeaders;

    private String mAntiAddictionDomain;
    private String mAntiAddictionDomainParked;

    private HttpHelper() {

        // If the entry is missing, both getString calls below return null.
        com.alibaba.fastjson.JSONObject antiDomainJson = HostUtil.getInstance().getHostParams("antiAddictionSdk");

        mAntiAddictionDomain = antiDomainJson.getString("antiAddictionDomain");
        mAntiAddictionDomainParked = antiDomainJson.getString("antiAddictionDomainParked");

        // TIME_OUT applies separately to connect, write and read, so one attempt can take longer
        // than 5 seconds in total.
        client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor(mAntiAddictionDomain, mAntiAddictionDomainParked))
                .build();

        String gsDeviceId = EnvPool.getInstance().getStringEnv("device_id", "");
        // The X-P-Type header joins factory and model with a dash, so F1 and M2 give "F1-M2".
        String gsPType = EnvPool.getInstance().getStringEnv("factory", "") + "-" + EnvPool.getInstance().getStringEnv("device_model", "");

        String oneId = EnvPool.getInstance().getStringEnv("soneid", "");
        String XSystemType = "Android";
        String XSDKVersion = "2.17.2";

        mHeaders = new Headers.Builder()
                .add("X-Device-Id", gsDeviceId)
                .add("X-P-Type", gsPType)
                .add("X-S-OneId",oneId)
                .add("X-System-Type",XSystemType)
                .add("X-SDK-Version",XSDKVersion).build();
    }

    private static class HttpHelperHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return HttpHelperHolder.INSTANCE;
    }

    private void requestPost(String url, Map<String, String> map, PackNetCallBack packNetCallBack) {
        String s = mapToJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        // The tag is the only link between this request and its caller's callback, and
        // headers(mHeaders) sets the whole header set at once.
        Request request = new Request.Builder().url(url).post(body).headers(mHeaders).tag(packNetCallBack).build();
        client.newCall(request).enqueue(mCallback);
    }

    public void postHeart(String path, Map<String, String> map, PackNetCallBack packNetCallBack) {
        // The path is joined to the domain with no separator, so one of them must supply the
        // slash.
        String url = mAntiAddictionDomain + path;
        requestPost(url, map, packNetCallBack);
    }

    private Callback mCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A timeout and any other IOException both report 901 and differ only in message. The
            // message text comes from string resources resolved against AntiManager's activity.
            PackNetCallBack packNetCallBack = (PackNetCallBack) call.request().tag();

            if (e instanceof SocketTimeoutException) {
                Logger.showLogI("request failed,net time out");
                packNetCallBack.failed(901, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_net_time_out"));
            } else {
                Logger.showLogI("request failed,net error");
                packNetCallBack.failed(901, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_net_error"));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            PackNetCallBack packNetCallBack = (PackNetCallBack) call.request().tag();
            int code = response.code();
            // RetryInterceptor throws for every non-2xx status, which lands in onFailure, so this
            // else branch only sees other 2xx codes such as 204.
            if (code == 200) {
                // string() reads the whole body and closes it.
                String json = response.body().string();

                JSONObject jsonObject;
                try {
                    // Text that is not a JSON object gives 902. A JSONException thrown by the
                    // caller's success method is also caught here and reported as 902.
                    jsonObject = new JSONObject(json);
                    packNetCallBack.success(jsonObject);
                } catch (JSONException e) {
                    Logger.showLogI("request failed,parse json error");
                    packNetCallBack.failed(902, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_parse_json_error"));
                }
            } else {
                Logger.showLogI("request failed,net code=" + code);
                packNetCallBack.failed(901, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_server_error") + "(" + code + ")");
            }
        }
    };

    /**
     * 请求参数用map封装成固定格式
     */
    public String covertMapToString(Map<String, String> map) {
        // Joins the entries as key=value pairs separated by "&" in the map's own iteration order,
        // then drops the trailing "&". For example, a=1 and b=2 give "a=1&b=2".
        StringBuilder builder = new StringBuilder();
        Set<String> set = map.keySet();
        for (String s : set) {
            String s1 = map.get(s);
            builder.append(s).append("=").append(s1).append("&");
        }

        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    /**
     * Map集合转换Json对象
     */
    public String mapToJson(Map<String, String> map) {
        // Any key whose put throws is left out of the JSON with no error.
        JSONObject object = new JSONObject();
        Set<String> set = map.keySet();
        for (String s : set) {
            try {
                object.put(s, map.get(s));
            } catch (JSONException e) {
            }
        }

        return object.toString();
    }

    /**
     * Logs the request URL and the full response body. Reading the body uses it up, so the
     * response is rebuilt with a new body holding the same text.
     */
    private static class LogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            //这个chain里面包含了request和response，所以你要什么都可以从这里拿
            Request request = chain.request();
            Logger.showLogI("sdk request: " + request.url());
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            String content = responseBody.string();
            Logger.showLogI("response="+content);
            return response.newBuilder().body(
                    ResponseBody.create(responseBody.contentType(), content))
                    .build();
        }
    }
}

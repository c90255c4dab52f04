/*
 * Runs a single process-wide instance that registers the device with JPush, reports the token
 * result to the host SDK, manages tag subscriptions, and binds the token to a user on a backend.
 * initSdk starts token registration asynchronously, and its callback stores the token. The user id
 * arrives separately through parseLoginResult or parseBindUserIdAction. All three paths call
 * sendPushTokenToServer, whose guard drops any call that lacks either value, so a bind request
 * goes out from whichever path supplies the second value. Analytics events are emitted through
 * GSAction around both the token registration and the bind request.
 */
package com.fenletix.push.jiguang;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;

import com.gs.sdk.FENLETIX;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ResourceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 极光push
 * 提供的能力：
 * 1.初始化sdk
 * 2.扩展方法 subscribeRemoteTopics / unsubscribeRemoteTopics
 * 3.向服务器绑定token
 */
public class JPushSdk {

    /**
     * Set only by the registration callback on a success code with a non-empty token; read back
     * when a user id arrives later.
     */
    private String pushToken;   //token码
    private String userId;      //用户id
    /**
     * Becomes true as soon as a bind request is issued, whatever the request's outcome.
     */
    private boolean isBindToken = false;    //是否已发起向服务器绑定token的请求
    /**
     * Shared counter for JPush tag operations, bumped before each add or delete so each call gets
     * a new number; for example, the first subscribe sends 1 and a following unsubscribe sends 2.
     */
    private int subscribeSequence;

    /**
     * Event names for GSAction: the CALL and CALLBACK pair brackets token registration, and the
     * START and END pair brackets the bind request.
     */
    private final String EVENT_PUSH_REGISTE_TOKEN_API_CALL          = "event_push_registe_token_api_call";
    private final String EVENT_PUSH_REGISTE_TOKEN_API_CALLBACK      = "event_push_registe_token_api_callback";
    private final String EVENT_PUSH_BIND_REQUEST_START              = "event_push_bind_request_start";
    private final String EVENT_PUSH_BIND_REQUEST_END                = "event_push_bind_request_end";

    private JPushSdk(){
    }

    /**
     * The holder class is initialized on first access, so the instance is created lazily and JVM
     * class initialization makes creation thread-safe.
     */
    public static JPushSdk getInstance(){
        return JiguangPushSdkHolder.INSTANCE;
    }

    private static class JiguangPushSdkHolder{
        private static final JPushSdk INSTANCE = new JPushSdk();
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isBindToken() {
        return isBindToken;
    }

    public void setBindToken(boolean bindToken) {
        isBindToken = bindToken;
    }

    /**
     * Every JPush call here uses the current top activity as its Context, so these methods depend
     * on an activity being in front.
     */
    public Activity getActivity(){
        return GSActivityUtils.getTopActivity();
    }

    // 返回当前序号后再自增
    public int getSubscribeSequence() {
        return subscribeSequence++;
    }

    /**
     * Increments without returning; the subscribe methods call it first and then pass the updated
     * field directly.
     */
    public void setSubscribeSequence() {
        this.subscribeSequence += 1;
    }

    //------------------------------- function -------------------------------

    public void initSdk() {
        // The JPush core is initialized before token registration is requested below.
        JPushInterface.init(getActivity());

        // The app key is read from the manifest metadata entry JPUSH_APPKEY.
        String appKeyJpush = ResourceUtils.getMetaData(getActivity(), "JPUSH_APPKEY");

        Map<String, Object> param = new HashMap<>();
        param.put("channelName", "jiguang");
        GSAction.getInstance().channelEvent("base", EVENT_PUSH_REGISTE_TOKEN_API_CALL,param);

        // Registration is asynchronous, and its outcome arrives in onResult; the two empty strings
        // are passed as-is.
        JPushUPSManager.registerToken(getActivity(), appKeyJpush, "", "", new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult result) {
                JSONObject jsonObject = new JSONObject();

                if (result.getReturnCode() == 0) {  // 0 表示获取 token 成功
                    if (!TextUtils.isEmpty(result.getToken())) {    // 获取token成功
                        JPushSdk.this.setPushToken(result.getToken());
                        jsonObject.put("token", result.getToken());
                        jsonObject.put("channel", "jiguang");
                        //向上层回调token信息
                        FENLETIX.getInstance().onSuccessListenerResult(
                            70,
                            "method_push", jsonObject.toJSONString()
                        );
                    } else {    // 获取token为空
                        jsonObject.put("code", result.getReturnCode());
                        jsonObject.put("message", "获取token为空");
                        FENLETIX.getInstance().onFailListenerResult(71, "method_push", jsonObject.toJSONString());
                    }
                } else {    // 获取token失败
                    jsonObject.put("code", result.getReturnCode());
                    // On a failure code, the message field carries whatever text getToken returns,
                    // or an empty string.
                    String msg = TextUtils.isEmpty(result.getToken()) ? "" : result.getToken();
                    jsonObject.put("message", msg);
                    FENLETIX.getInstance().onFailListenerResult(71, "method_push", jsonObject.toJSONString());
                }
                Map<String, Object> param = new HashMap<>();
                param.put("channelName", "jiguang");
                // The analytics payload reuses the same JSON object sent upward, so it holds the
                // token and channel on success, or the code and message on failure.
                param.put("message", jsonObject);
                GSAction.getInstance().channelEvent("base", EVENT_PUSH_REGISTE_TOKEN_API_CALLBACK,param);

                LogUtils.d("registerToken getReturnCode:" + result.getReturnCode());
                LogUtils.d("registerToken getToken:" + result.getToken());

                // Runs for every outcome; when the token is empty or no user id is known yet, the
                // guard in sendPushTokenToServer makes this a no-op.
                sendPushTokenToServer(result.getToken(),getUserId());
            }
        });

        // The permission check runs right after the registration request is issued, without
        // waiting for its result.
        JPushPermissionUtils.checkPermissionOrRequest(getActivity());
    }

    /**
     * 订阅远程主题标签
     * @param params 订阅参数 {"topics":["key1","key2"]}
     */
    public void subscribeRemoteTopics(String params) {
        // Expects a JSON object whose "topics" array holds the tags.
        JSONObject jsonObject = JSON.parseObject(params);
        JSONArray arrayTopics = jsonObject.getJSONArray("topics");

        // The counter is bumped first so that addTags receives a fresh sequence value.
        setSubscribeSequence();
        Set<String> tags = new HashSet<>();
        // Each element is stringified, empty strings are skipped, and the HashSet collapses
        // duplicates; for example, ["a","","a",5] becomes {"a","5"}.
        for (int i=0;i < arrayTopics.size(); i++) {
            String tag = String.valueOf(arrayTopics.get(i));
            if (!TextUtils.isEmpty(tag)) {
                tags.add(tag);
            }
        }

        LogUtils.d("subscribeRemoteTopics");
        JPushInterface.addTags(getActivity(),subscribeSequence,tags);
    }

    /**
     * 解除订阅远程标签
     * @param params 解除订阅参数
     */
    public void unsubscribeRemoteTopics(String params){
        JSONObject jsonObject = JSON.parseObject(params);
        JSONArray arrayTopics = jsonObject.getJSONArray("topics");

        setSubscribeSequence();
        Set<String> tags = new HashSet<>();
        for (int i=0;i < arrayTopics.size(); i++) {
            String tag = String.valueOf(arrayTopics.get(i));
            if (!TextUtils.isEmpty(tag)) {
                tags.add(tag);
            }
        }

        LogUtils.d("unsubscribeRemoteTopics");
        // Mirrors subscribeRemoteTopics, but removes the collected tags under a new sequence
        // number.
        JPushInterface.deleteTags(getActivity(), subscribeSequence, tags);
    }

    /**
     * 登陆之后得到用户userId
     */
    public void parseLoginResult(String result) {
        String id = "";
        JSONObject jsonObject = JSON.parseObject(result);
        // dataType selects the field that holds the id: 0 and 3 read userId, 1 reads topUserName,
        // and 2 reads sndaId. Any other value leaves id empty.
        int dataType = jsonObject.getInteger("dataType");
        JSONObject dataJson = jsonObject.getJSONObject("data");
        switch (dataType) {
            case 0:
                id = dataJson.getString("userId");
                break;
            case 1:
                id = dataJson.getString("topUserName");
                break;
            case 2:
                id = dataJson.getString("sndaId");
                break;
            case 3:
                id = dataJson.getString("userId");
                break;
            default:
                break;
        }
        LogUtils.d("parseLoginResult id：" + id);
        // Stored even when empty, which replaces any earlier user id and makes the following send
        // a no-op.
        setUserId(id);
        sendPushTokenToServer(getPushToken(),id);
    }

    /**
     * Unlike parseLoginResult, an empty userId here is ignored entirely, so the previously stored
     * id is kept.
     */
    public void parseBindUserIdAction(Map<String, String> params){
        String userId = params.get("userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        setUserId(userId);
        sendPushTokenToServer(getPushToken(),userId);
    }

    //向服务器发送绑定token
    public void sendPushTokenToServer(String token, String id) {
        LogUtils.d("sendPushTokenToServer token:" + token + " ，Id:" + id);
        // Both values are required; with either one empty, nothing is sent and the flag stays
        // unchanged.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(id)) {
            return;
        }
        // The flag is set before the request is enqueued, so it records an attempt, not a success.
        setBindToken(true);
        //调取接口 -> 绑定token到服务器
        PushHttpHelper.getInstance().requestPost(id,token,mCallback);
        Map<String, Object> param = new HashMap<>();
        param.put("channelName", "jiguang");
        GSAction.getInstance().channelEvent("base", EVENT_PUSH_BIND_REQUEST_START,param);
    }

    /**
     * One shared callback handles every bind request. Both branches emit the END event, carrying
     * either the exception message or the response body text.
     */
    private Callback mCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.d("sendPushTokenToServer ，onFailure ："+e.getMessage());
            Map<String, Object> param = new HashMap<>();
            param.put("channelName", "jiguang");
            param.put("message", e.getMessage());
            GSAction.getInstance().channelEvent("base", EVENT_PUSH_BIND_REQUEST_END,param);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is still readable here because LogInterceptor replaces the consumed body
            // with a fresh copy.
            String result = response.body().string();
            LogUtils.d("sendPushTokenToServer ，onResponse： " + result);
            Map<String, Object> param = new HashMap<>();
            param.put("channelName", "jiguang");
            param.put("message", result);
            GSAction.getInstance().channelEvent("base", EVENT_PUSH_BIND_REQUEST_END,param);
            // The status code is only logged; the END event has already been sent whatever the
            // code is.
            int code = response.code();
            if (code == 200){
                LogUtils.d("request success" + code);
            }else {
                LogUtils.d("request failed,net code=" + code);
            }
        }
    };

    /**
     * Returns true only when a running process has this app's pid and its name equals the
     * application's main process name.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getActivity().getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss with the China locale, in the device's
     * default time zone.
     */
    public static String timestampToDate() {
        long l = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return simpleDateFormat.format(new Date(l));
    }

}

/*
 * Reads packing parameters, uses them to configure and start SupremeSdk, and forwards the game's
 * login, logout, switch, bind, pay and exit requests to it. initSDK has to run before anything
 * else: it loads the parameters, registers wrappers and processors with FENLETIX, installs one
 * listener in each direction, and then builds and applies the SupremeSdk config. A successful
 * login stores the user's age, which authSuccess reads later, and hands the token to
 * AccountCenterSDK. A show_dialog event stores the pay map, which pay reads for payType and the
 * pay callback reads for extension. Logout, exit and closing the login view are posted to the main
 * thread.
 */
package com.fenletix.supreme;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSUser;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supreme.account.AccountCenterSDK;
import com.fenletix.supreme.login.DouYinSDK;
import com.fenletix.supreme.wrapper.LoginProcess;
import com.fenletix.supreme.wrapper.LoginWrapper;
import com.fenletix.supreme.wrapper.MiniProgramProcess;
import com.fenletix.supreme.wrapper.MiniProgramWrapper;
import com.fenletix.supremesdk.SupremeSdk;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.SupremeSdkPayParams;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the FENLETIX plugin calls to SupremeSdk and maps SupremeSdk result codes back to FENLETIX
 * listener codes. Only one instance is used, through getInstance.
 */
public class SupremeSDK {

    /**
     * Set from userAge in the login callback, or 20 if that field is missing. It stays 0 until a
     * login succeeds, and authSuccess copies it into the UTResult.
     */
    private int age = 0;
    private String isAdult = "", realNameStatus = "";
    /**
     * Filled by parseSDKParams, so these stay null until initSDK runs. A parameter that is missing
     * becomes an empty string.
     */
    private String qq_appid, wechat_appid, shanyan_app_id, child_protect_url, third_sdk_privacy_url, user_url, privacy_url;
    private String douYinClientKey;
    private boolean is_online;
    private static final String TAG = "supreme";
    private static SupremeSDK instance;

    /**
     * Creates the instance lazily on the first call, and every later call returns that same
     * object.
     */
    public static SupremeSDK getInstance() {
        if (instance == null) {
            instance = new SupremeSDK();
        }
        return instance;
    }

    /**
     * Returns null before initSDK has run, and an empty string if the WeChat app id parameter is
     * absent.
     */
    public String getWxAppID() {
        return wechat_appid;
    }

    /**
     * Set from the show_dialog event's map. pay reads payType from it, and the pay success
     * callback copies its extension into the result message.
     */
    private Map<String, String> payMap;

    private enum STATE {
        STATE_NONE, STATE_INITING, STATE_INITED, STATE_LOGIN
    }

    /**
     * initSDK moves this from STATE_NONE to STATE_INITING, and then to STATE_INITED once the try
     * block has finished, whether it succeeded or not.
     */
    private STATE state = STATE.STATE_NONE;

    /**
     * Every value has a default, so a missing key never throws here. is_online defaults to true
     * and the strings default to empty.
     */
    private void parseSDKParams() {
        SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
        is_online = sdkParams.getBoolean("gs_supreme_is_online", true);
        qq_appid = sdkParams.getString("gs_supreme_qq_appid", "");
        wechat_appid = sdkParams.getString("gs_supreme_wechat_appid", "");
        shanyan_app_id = sdkParams.getString("gs_supreme_shanyan_app_id", "");
        user_url = sdkParams.getString("gs_supreme_user_url", "");
        privacy_url = sdkParams.getString("gs_supreme_privacy_url", "");
        child_protect_url = sdkParams.getString("gs_supreme_child_protect_url", "");
        third_sdk_privacy_url = sdkParams.getString("gs_supreme_third_sdk_privacy_url", "");
        douYinClientKey = sdkParams.getString("gs_supreme_douyin_clientkey", "");
    }

    public void initSDK() {
        LogUtils.d(TAG, "start init.");
        // If the agreement URLs are missing, the early return below leaves the state at
        // STATE_INITING.
        state = STATE.STATE_INITING;
        parseSDKParams();
        // Both the user agreement and the privacy policy links are required, and without either
        // one init fails with code 19 before anything is registered.
        if (TextUtils.isEmpty(user_url) || TextUtils.isEmpty(privacy_url)) {
            FENLETIX.getInstance().onFailListenerResult(19, "method_init", "初始化失败: 协议链接不能为空");
            return;
        }
        FENLETIX.getInstance().addWrapper("platform", LoginWrapper.class.getName());
        FENLETIX.getInstance().addProcessorForMethod("logout", new LoginProcess());
        FENLETIX.getInstance().addWrapper("platform", MiniProgramWrapper.class.getName());
        FENLETIX.getInstance().addProcessorForMethod("openMiniProgram", new MiniProgramProcess());
        // The global SupremeSdk callback and the FENLETIX listener are installed before
        // SupremeSdk.init is called.
        initCallBack();
        try {
            // A LinkedHashMap keeps the agreement titles in insertion order: user agreement,
            // privacy policy, then the optional children's policy and the third-party service
            // list.
            Map<String, String> privacyMap = new LinkedHashMap<>();
            privacyMap.put("《用户协议》", user_url);
            privacyMap.put("《隐私政策》", privacy_url);

            // An optional link is left out when it is empty or is the literal text "null".
            if (!TextUtils.isEmpty(child_protect_url) && !"null".equals(child_protect_url)) {
                privacyMap.put("《儿童个人信息保护政策》", child_protect_url);
            }
            if (!TextUtils.isEmpty(third_sdk_privacy_url) && !"null".equals(third_sdk_privacy_url)) {
                privacyMap.put("《第三方服务清单》", third_sdk_privacy_url);
            }
            SupremeSdkConfig.Builder configBuilder = new SupremeSdkConfig.Builder();
            // Each third-party id is passed on only when it is non-empty, so the builder's own
            // values stay in place otherwise.
            if (!TextUtils.isEmpty(shanyan_app_id))
                configBuilder.setShanYanAppId(shanyan_app_id);
            if (!TextUtils.isEmpty(qq_appid)) {
                configBuilder.setQQAppId(qq_appid);
            }
            if (!TextUtils.isEmpty(wechat_appid)) {
                configBuilder.setWechatAppId(wechat_appid);
            }
            // An empty host list is passed to setHosts.
            ArrayList<String> hosts = new ArrayList<>();
            SupremeSdkConfig build = configBuilder.setAppId(FENLETIX.getInstance().getCommonAppId())
                    .setChannelId(FENLETIX.getInstance().getChannelStoreId())
                    .setPrivacyMap(privacyMap)
                    .setRelease(is_online).setHosts(hosts)
                    .build();

            boolean showSwitchButton = PackUtils.getInstance().getSDKParams().getBoolean("gs_supreme_show_switch_button", true);
            SupremeSdk.getInstance().setShowFloatWindowSwitchBt(showSwitchButton);
            boolean openPageCheckPrivacy = PackUtils.getInstance().getSDKParams().getBoolean("gs_supreme_open_page_check_privacy", true);
            SupremeSdk.getInstance().setOpenPageCheckPrivacy(openPageCheckPrivacy);

            // DouYinSDK is initialised with the client key before SupremeSdk.init runs. An empty
            // key is passed through as it is.
            DouYinSDK.getInstance().init(douYinClientKey);
            SupremeSdk.getInstance().init(FENLETIX.getInstance().getContext(), build);
            GSUser.getInstance().setChannelName("supreme");
            GSUser.getInstance().setChannelVersion(SupremeSdk.getInstance().getSdkVersion());
            // Success code 18 and failure code 19 both report under method_init, so the game gets
            // exactly one of them from this try block.
            FENLETIX.getInstance().onSuccessListenerResult(18, "method_init", "Initial Success");
        } catch (Exception e) {
            LogUtils.d("initSDK Failed:" + e.getMessage());
            FENLETIX.getInstance().onFailListenerResult(19, "method_init", "初始化失败: " + e.getMessage());
        }
        state = STATE.STATE_INITED;
    }

    private void initCallBack() {
        // Turns SupremeSdk result codes into FENLETIX success or fail codes. Codes not listed here
        // are ignored.
        SupremeSdk.getInstance().registerGlobalCallBack(new SupremeCallBack() {
            @Override
            public void onResult(int code, String msg) {
                LogUtils.d("supreme callback", "code=" + code + "====msg=" + msg);
                JSONObject json;
                switch (code) {
                    //登录获取jwTToken
                    case 1000:
                        // The login JSON is reduced to ticket, userAge, isAdult and
                        // realNameStatus, and then reported under method_auth_user rather than
                        // method_login.
                        try {
                            json = new JSONObject(msg);
                            JSONObject loginJson = new JSONObject();
                            loginJson.put("ticket", json.optString("ticket", "127.0.0.1"));
                            SpUtils.setSpString(FENLETIX.getInstance().getApp(), "supreme_jwt_token", json.optString("token", ""));
                            AccountCenterSDK.getInstance().setAccountToken(json.optString("token", ""));
                            age = json.optInt("userAge", 20);
                            realNameStatus = json.optString("realNameStatus", String.valueOf(1));
                            loginJson.put("userAge", age);
                            // isAdult is derived from age, not read from the message: userAge 17
                            // gives "0", and 18 or a missing value (which becomes 20) gives "1".
                            loginJson.put("isAdult", age >= 18 ? String.valueOf(1) : String.valueOf(0));
                            loginJson.put("realNameStatus", realNameStatus);
                            FENLETIX.getInstance().onSuccessListenerResult(0, "method_auth_user", loginJson.toString());
                        } catch (JSONException e) {
                            FENLETIX.getInstance().onFailListenerResult(1, "method_login", e.getMessage());
                        }
                        break;
                    case 1001:
                        FENLETIX.getInstance().onFailListenerResult(1, "method_login", msg);
                        break;
                    case 1002:
                        FENLETIX.getInstance().onFailListenerResult(111, "method_login", msg);
                        break;
                    case 1003:
                        FENLETIX.getInstance().onSuccessListenerResult(4, "method_logout", "登出账号成功");
                        break;
                    case 1005:
                        FENLETIX.getInstance().onSuccessListenerResult(6, "method_switch", "切换账号成功");
                        break;
                    case 3000:
                        FENLETIX.getInstance().onSuccessListenerResult(25, "method_bind", msg);
                        break;
                    case 3002:
                        FENLETIX.getInstance().onFailListenerResult(2611, "method_bind", msg);
                        break;

                    case 2000:
                        try {
                            com.alibaba.fastjson.JSONObject jsonSdk = JSON.parseObject(msg);
                            if (getPayMap().containsKey("extension")) {
                                jsonSdk.put("extension", getPayMap().get("extension"));
                            }
                            // The listener receives the output of parsePaySingleCallBackMessage,
                            // which adds the pay map's extension. If the parse on the line above
                            // throws, the raw message is reported instead, still as success code
                            // 2.
                            FENLETIX.getInstance().onSuccessListenerResult(2, "method_pay", parsePaySingleCallBackMessage(msg));
                        } catch (Exception ignore) {
                            FENLETIX.getInstance().onSuccessListenerResult(2, "method_pay", msg);
                        }
                        break;
                    case 2001:
                        FENLETIX.getInstance().onFailListenerResult(3, "method_pay", msg);
                        break;
                    case 2002:
                        FENLETIX.getInstance().onFailListenerResult(311, "method_pay", msg);
                        break;
                    //退出
                    case 1004:
                        FENLETIX.getInstance().onSuccessListenerResult(8, "method_exit", "退出游戏成功");
                        break;
                    //埋点
                    case 4000:
                        try {
                            // The event's type, eventName, message and status are passed on to
                            // GSAction. A missing field becomes an empty string, and $start_time
                            // is the time of this callback in milliseconds.
                            JSONObject objectOne = new JSONObject(msg);
                            String eventTitle = objectOne.optString("type", "");
                            String eventName = objectOne.optString("eventName", "");
                            String eventResp = objectOne.optString("message", "");
                            String eventStatus = objectOne.optString("status", "");
                            Map<String, Object> eventConfig = new HashMap<>();
                            eventConfig.put("$event_resp", JSON.toJSON(eventResp));
                            eventConfig.put("$event_status", eventStatus);
                            eventConfig.put("$start_time", System.currentTimeMillis());
                            GSAction.getInstance().channelEvent(eventTitle, eventName, eventConfig);
                        } catch (JSONException e) {
                            LogUtils.d("action,supreme: ", e.getMessage());
                        }
                        break;
                    case 5000:
                        analyticsNetWorkInfo(msg);
                        break;
                    default:
                        break;
                }
            }
        });
        // Reacts to FENLETIX results: it shows the login result, closes pages for anti-addiction code
        // 65, and opens the cashier dialog on 20000.
        FENLETIX.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onSuccess(int i, String s, Object o) {
                // A successful method_login result makes SupremeSdk show its login result view.
                if (i == 0 && s.equals("method_login")) {
                    GSLogger.d(TAG, "gs-supreme,fenletix login success : " + i + "---" + s + "---" + o);
                    SupremeSdk.getInstance().showLoginResult();
                }
                // Anti-addiction code 65 under method_antiaddiction_show closes all SupremeSdk
                // pages.
                if (i == ANTIADDICTION_SHOW_CODE && s.equals(ANTIADDICTION_SHOW_NAME)) {
                    SupremeSdk.getInstance().closeAllPageForAnti();
                }
                // Code 20000 with show_dialog shows the cashier dialog and stores the event object
                // as the pay map. The object is cast to Map<String, String>, so it must hold that
                // type.
                if (i == 20000 && "show_dialog".equals(s)) {
                    SupremeSdk.getInstance().showDialogForOtherModule("正在进入收银台...");
                    Map<String, String> stringObjectMap = (Map<String, String>) o;
                    setPayMap(stringObjectMap);
                }
            }

            @Override
            public void onFaile(int i, String s, String s1) {
                // Any non-zero login failure is shown through SdkManager, with the message turned
                // into a string so that null becomes "null".
                if (i != 0 && s.equals("method_login")) {
                    SdkManager.getInstance().showLoginFailed(i, String.valueOf(s1));
                }
                // Pay failure code 3, the same code SupremeSdk result 2001 is mapped to, dismisses
                // the cashier dialog.
                if (i == 3 && s.equals("method_pay")) {
                    SupremeSdk.getInstance().disMissDialogForOtherModule();
                }
            }
        });
    }

    public void login() {
        SupremeSdk.getInstance().login();
    }


    public void logOut() {
        FENLETIX.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SupremeSdk.getInstance().logoutAccount();
            }
        });
    }

    public void switchAccount() {
        // Reports switch success code 6 straight after the call, without waiting for the
        // SupremeSdk result.
        SupremeSdk.getInstance().switchAccount();
        FENLETIX.getInstance().onSuccessListenerResult(6, "method_switch", "切换账号成功");
    }

    public void bindPhone() {
        SupremeSdk.getInstance().bindPhone();
    }

    public void pay(PayParams parames) {
        LogUtils.d("pay: " + parames.toString());
        //以分为单位传输过来的价格换算成 元为单位,用于接SDK
        BigDecimal bigDecimal = new BigDecimal(parames.getPrice());
        // Converts fen to yuan with two decimals and half-up rounding, so 1999 becomes 19.99 and 5
        // becomes 0.05.
        BigDecimal priceYuan = bigDecimal.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        SupremeSdkPayParams build = null;
        SupremeSdkPayParams.Builder builder = new SupremeSdkPayParams.Builder();
        // payType is set only when an earlier show_dialog event put it in the pay map. Otherwise
        // the builder's default is used.
        if (getPayMap().containsKey("payType")) {
            builder.setPayType(getPayMap().get("payType"));
        }
        build = builder
                .setOrderId(parames.getOrderId())
                .setPrice(priceYuan.toString())
                .setRoleName(parames.getRoleName())
                .setProductName(parames.getProductName())
                .setExtension(parames.getExtension())
                .setNotifyUrl(parames.getPayNotifyUrl())
                .build();
        SupremeSdk.getInstance().pay(build);
    }


    public void exitGame() {
        FENLETIX.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SupremeSdk.getInstance().logoutGame();
            }
        });
    }

    public void authSuccess() {
        // Copies the age from the last successful login, or 0 if there has been none, into the
        // shared UTResult.
        UTResult ut = FENLETIX.getInstance().getUtResult();
        ut.setUserAge(age);
        FENLETIX.getInstance().updateUtResult(ut);
    }

    public void uploadRole(RoleParams parames) {
        FENLETIX.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Closes the SupremeSdk login success view on the main thread once a role is
                // reported.
                SupremeSdk.getInstance().closeLoginSuccessView();
            }
        });
    }

    public Map<String, String> getPayMap() {
        // Creates an empty map on demand, so callers never get null, even after setPayMap(null).
        if (payMap == null) payMap = new HashMap<>();
        return payMap;
    }

    public void setPayMap(Map<String, String> payMap) {
        this.payMap = payMap;
    }


    /**
     * Adds or overwrites the extension field from the pay map and writes the JSON back out. For
     * example, {"orderId":"A"} with extension "x" gives {"orderId":"A","extension":"x"}. Input
     * that cannot be parsed is returned unchanged.
     */
    private String parsePaySingleCallBackMessage(String msg) {
        try {
            com.alibaba.fastjson.JSONObject jsonSdk = JSON.parseObject(msg);
            if (getPayMap().containsKey("extension")) {
                jsonSdk.put("extension", getPayMap().get("extension"));
            }
            msg = jsonSdk.toJSONString();
        } catch (Exception ignore) {
        }
        return msg;
    }

    private void analyticsNetWorkInfo(String msg) {
        try {
            LogUtils.d("onDataCollected ,network data is :" + msg);
            // The network data JSON becomes a map that gets fixed eventId and eventName values and
            // is sent as event_from_third. If parsing fails, it is only logged.
            Map<String, String> map = JSON.parseObject(msg, Map.class);
            map.put("eventId", "813");
            map.put("eventName", "network_info");
            GSAnalytics.getInstance().event("event_from_third", map);
        } catch (Exception e) {
            LogUtils.d("onDataCollected ,exception is :" + e.getMessage());
        }
    }


    private static final int ANTIADDICTION_SHOW_CODE = 65;
    public static final String ANTIADDICTION_SHOW_NAME = "method_antiaddiction_show";

}

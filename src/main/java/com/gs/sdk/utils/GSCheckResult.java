/*
 * Checks a login with the auth server, then passes it to anti-addiction. checkAuthResult merges
 * the login JSON with the app, channel and device ids and posts it. On the main thread,
 * onAuthAnswer checks the code and userId, stores the ids and token, and hands the login result
 * on. Every failure path goes through failed, which reports code 1.
 */
package com.gs.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSAntiAddiction;
import com.gs.sdk.plugin.GSNetwork;

import java.util.HashMap;
import java.util.Map;

/**
 * Completes a login: the user plugin's ticket is checked on the SDK auth server
 * (FENLETIX.getAuthURL()), the user it answers is stored, and the login data goes through
 * anti-addiction, which reports (0, "method_login"). Failures report (1, "method_login").
 */
public class GSCheckResult {

    private static GSCheckResult instance;

    public static GSCheckResult getInstance() {
        if (instance == null) {
            instance = new GSCheckResult();
        }
        return instance;
    }

    /**
     * Posts {ticket, userAge, isAdult, realNameStatus, appId, channelId, deviceId} and expects
     * {"code":0,"data":{"userId":..,"sdkUserId":..,"token":..,...}}. The game's login data is
     * {"dataType":0,"data":<that data>}.
     *
     * @param loginJson the user plugin's result
     * @param callback  unused; the result goes to the SDK listeners
     */
    public void checkAuthResult(String loginJson, Object callback) {
        String url = FENLETIX.getInstance().getAuthURL();
        // Checked before parsing, so a missing server address fails without touching the login
        // JSON.
        if (TextUtils.isEmpty(url)) {
            failed("登录验证地址未配置");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        try {
            // The plugin's fields go in first, so the app, channel and device ids added next
            // overwrite any keys of the same name.
            params.putAll(JSON.parseObject(loginJson));
        } catch (Exception e) {
            // A parse error, or a null parse result that makes putAll throw, ends here as a login
            // failure.
            failed("登录结果无法解析");
            return;
        }
        params.put("appId", FENLETIX.getInstance().getCommonAppId());
        params.put("channelId", FENLETIX.getInstance().getChannelStoreId());
        params.put("deviceId", FENLETIX.getInstance().getDeviceId());
        LogUtils.d("登录验证：" + url);
        // A main-looper Handler makes onAuthAnswer and the listener reports run on the UI thread.
        GSNetwork.getInstance().getNetWork().postContentRequest(null, url, params, null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0) {
                    failed("登录验证失败：" + msg.obj);
                    return;
                }
                onAuthAnswer(String.valueOf(msg.obj));
            }
        });
    }

    private void onAuthAnswer(String body) {
        JSONObject data = null;
        // The raw body stands as the reason when it can't be parsed; a nonzero code uses the
        // server's msg instead.
        String reason = body;
        try {
            JSONObject answer = JSON.parseObject(body);
            if (answer.getIntValue("code") == 0) {
                data = answer.getJSONObject("data");
            } else {
                reason = answer.getString("msg");
            }
        } catch (Exception e) {
            LogUtils.w("登录验证结果无法解析：" + body);
        }
        // Code 0 without data or without a userId is still a failure, for example
        // {"code":0,"data":{}}.
        if (data == null || TextUtils.isEmpty(data.getString("userId"))) {
            failed("登录验证失败：" + reason);
            return;
        }
        UTResult ut = new UTResult();
        ut.setUserId(data.getString("userId"));
        ut.setSdkUserID(data.getString("sdkUserId"));
        ut.setToken(data.getString("token"));
        // Stored before anti-addiction runs, so the user is already set when the success report
        // goes out.
        FENLETIX.getInstance().setUtResult(ut);

        JSONObject loginResult = new JSONObject(true);
        loginResult.put("dataType", 0);
        loginResult.put("data", data);
        GSAntiAddiction.getInstance().updateAntiAddiction(loginResult.toJSONString());
    }

    private void failed(String msg) {
        LogUtils.w(msg);
        FENLETIX.getInstance().onFailListenerResult(1, "method_login", msg);
    }
}

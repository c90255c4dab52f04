/*
 * Runs a QQ or WeChat authorization when a bridged web page asks for one, and reports the outcome
 * back to that page as a JSON "set3rdMediaResult" message through the "gsCallJS" handler.
 * authAccount picks the platform from the media string. Each platform path installs its callbacks
 * before starting the login: a login callback on SdkWechatManager for WeChat, or an IUiListener
 * plus an activity-result hook for QQ. Those callbacks all end in sendAuthSuccessResult or
 * sendAuthFailedResult. Both senders share the isAuthing flag, and they clear mTencent and the
 * WeChat callback so that a finished attempt stops reacting.
 */
package com.fenletix.supreme.account;

import android.content.Intent;
import android.text.TextUtils;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.web.bridge.BridgeWebView;
import com.fenletix.web.bridge.CallBackFunction;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountAuthSDK {
    private Tencent mTencent;
    private IUiListener mQQIUiListener;

    /**
     * Set by startAuth and cleared on the main thread 1000 ms later; while it is true, both result
     * senders return without sending anything to the page.
     */
    private boolean isAuthing = false;

    /**
     * Holder class that creates the single instance when getInstance is first called, through
     * ordinary class initialization.
     */
    private static final class MInstanceHolder {
        static final AccountAuthSDK mInstance = new AccountAuthSDK();
    }

    public static AccountAuthSDK getInstance() {
        return MInstanceHolder.mInstance;
    }

    /**
     * QQ登录回调
     */
    public IUiListener getQQIUiListener() {
        return mQQIUiListener;
    }

    /**
     * QQ登录回调设置
     */
    public void setQQIUiListener(IUiListener qQIUiListener) {
        mQQIUiListener = qQIUiListener;
    }

    /**
     * Only "qq" and "wx" start a login; any other media value does nothing and the page never gets
     * a result. A null media throws a NullPointerException at equals.
     */
    public void authAccount(String action, String media, BridgeWebView view) {
        LogUtils.d("media: " + media);
        if (media.equals("qq")) {
            authQQ(view, action);
        }
        if (media.equals("wx")) {
            authWx(view, action);
        }
    }

    private void authWx(final BridgeWebView mBridgeWebView, final String action) {
        // Without a configured WeChat app id, this returns without telling the page anything.
        if (TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId())) {
            LogUtils.d("check supreme wechat login no appid");
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(FENLETIX.getInstance().getContext(), SdkManager.getInstance().getConfig().getWechatAppId(), true);
        api.registerApp(SdkManager.getInstance().getConfig().getWechatAppId());
        if (api == null) {
            LogUtils.d("check supreme wechat no init");
            return;
        }

        // When WeChat is not installed, the page gets a failure result with the localized
        // "uninstalled" message.
        if (!api.isWXAppInstalled()) {
            sendAuthFailedResult(mBridgeWebView, action, "wx", ResUtils.getString(FENLETIX.getInstance().getContext(),
                    "pay_wechat_uninstall_state_login"));
            return;
        }

        // The api and the callback are kept on SdkWechatManager. The callback maps state 1000 to
        // success, with the code wrapped as {"code":...}, maps 1002 to the cancel message, and
        // sends every other state as a failure.
        SdkWechatManager.getInstance().setWechatApi(api);
        SdkWechatManager.getInstance().setWechatLoginCallBack(new SupremeCallBack() {
            @Override
            public void onResult(int state, String code) {
                if (state == 1000) {
                    Map<String, Object> msg_data = new HashMap<>();
                    msg_data.put("code", code);
                    sendAuthSuccessResult(mBridgeWebView, action, "wx", JSON.toJSONString(msg_data));
                } else if (state == 1002) {
                    sendAuthFailedResult(mBridgeWebView, action, "wx", ResUtils.getString(FENLETIX.getInstance().getContext(), "supreme_login_third_cancel"));
                } else {
                    sendAuthFailedResult(mBridgeWebView, action, "wx", ResUtils.getString(FENLETIX.getInstance().getContext(), "supreme_login_third_failed"));
                }
            }
        });

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "supreme_sdk_wechat_login";
        api.sendReq(req);
    }

    private void authQQ(final BridgeWebView mBridgeWebView, final String action) {
        LogUtils.d("check supreme qq login authQQ");
        // A new Tencent instance is created on every call and replaces any earlier one in
        // mTencent.
        mTencent = Tencent.createInstance(SdkManager.getInstance().getConfig().getQqAppId(), FENLETIX.getInstance().getContext());
        LogUtils.d("qq appId: " + SdkManager.getInstance().getConfig().getQqAppId());
        if (mTencent == null) {
            LogUtils.d("check supreme qq login no init");
            return;
        }
        // The listener is stored in the field because the activity-result hook below reads it
        // later through getQQIUiListener.
        setQQIUiListener(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Missing fields become empty strings, so a response without openid still counts
                // as a success, with openid "".
                JSONObject obj = (JSONObject) response;

                Map<String, String> msg_data = new HashMap<String, String>();
                String openid = obj.optString("openid", "");
                String access_token = obj.optString("access_token", "");
                msg_data.put("openid", openid);
                msg_data.put("access_token", access_token);

                sendAuthSuccessResult(mBridgeWebView, action, "qq", JSON.toJSONString(msg_data));
            }

            @Override
            public void onError(UiError uiError) {
                sendAuthFailedResult(mBridgeWebView, action, "qq", ResUtils.getString(FENLETIX.getInstance().getContext(), "login_failed"));
            }

            @Override
            public void onCancel() {
                sendAuthFailedResult(mBridgeWebView, action, "qq", ResUtils.getString(FENLETIX.getInstance().getContext(), "login_cancel"));
            }

            // A warning is reported to the page the same way as an error.
            @Override
            public void onWarning(int i) {
                sendAuthFailedResult(mBridgeWebView, action, "qq", ResUtils.getString(FENLETIX.getInstance().getContext(), "login_failed"));
            }

        });
        // Forwards activity results to the QQ SDK so that the login result reaches the listener.
        // Once a result has been sent, mTencent is null and later activity results are ignored.
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (mTencent != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, getQQIUiListener());
                }
            }
        });

        mTencent.login(FENLETIX.getInstance().getContext(), "all", getQQIUiListener());
    }

    /**
     * platform_specific_data is already a JSON string, so the page receives it as a string field
     * inside data, next to action and media, with status 1.
     */
    private void sendAuthSuccessResult(BridgeWebView view, String action, String media, String platform_specific_data) {
        if (isAuthing())
            return;

        startAuth();

        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("media", media);
        data.put("platform_specific_data", platform_specific_data);

        Map<String, Object> msg_data = new HashMap<>();
        msg_data.put("name", "set3rdMediaResult");
        msg_data.put("status", 1);
        msg_data.put("data", data);
        // Clearing these detaches the finished attempt, so stray QQ activity results or WeChat
        // responses no longer reach this page.
        mTencent = null;
        SdkWechatManager.getInstance().setWechatLoginCallBack(null);


        LogUtils.d("AccountAuthSDK.sendAuthSuccessResult: " + JSON.toJSONString(msg_data));
        view.callHandler("gsCallJS", JSON.toJSONString(msg_data), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * Opens a one-second window in which further success or failure reports are dropped, so only
     * the first result of a burst reaches the page.
     */
    public void startAuth() {
        isAuthing = true;
        FENLETIX.getInstance().runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                isAuthing = false;
            }
        }, 1000L);
    }

    public boolean isAuthing() {
        return isAuthing;
    }

    /**
     * Failure messages carry status 0 and a localized msg, and data holds only action and media.
     */
    private void sendAuthFailedResult(BridgeWebView view, String action, String media, String msg) {
        if (isAuthing())
            return;

        startAuth();
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("media", media);

        Map<String, Object> msg_data = new HashMap<>();
        msg_data.put("name", "set3rdMediaResult");
        msg_data.put("status", 0);
        msg_data.put("msg", msg);
        msg_data.put("data", data);

        LogUtils.d("AccountAuthSDK.sendAuthFailedResult: " + JSON.toJSONString(msg_data));
        mTencent = null;
        SdkWechatManager.getInstance().setWechatLoginCallBack(null);
        view.callHandler("gsCallJS", JSON.toJSONString(msg_data), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtils.d("sendAuthFailedResult: " + data);
            }
        });
    }
}

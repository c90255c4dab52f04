/*
 * Runs a purchase. pay records the params and checks that a pay plugin, an order URL and a
 * logged-in user exist. It then posts the serialised params with the user, app and channel ids,
 * and on a reply carrying an orderId it passes the updated params to the plugin. isPaying is
 * cleared by local failures and by any method_pay result arriving through the listener registered
 * in init, and startWaitting is the only place that sets it. init must run before pay, because it
 * loads the plugin and registers that listener.
 */
package com.gs.sdk.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.plugin.api.IPay;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

/**
 * Facade for the pay plugin (id 2). A pay first creates the order on the SDK server
 * (FENLETIX.getOrderURL()), then hands the params with their order id to the plugin.
 */
public class GSPay {
    private static GSPay instance;
    /**
     * Null when no pay plugin is configured; every use below either checks it first or runs after
     * such a check.
     */
    private IPay payPlugin;
    private boolean isPaying;
    private PayParams currPayParams;

    /**
     * Any pay result ends the pay in flight, so the next pay is accepted. A logout clears the
     * stored login result (after the logout processor has read its user id), so isLogin() is false.
     */
    private final ISDKListener payResultListener = new ISDKListener() {
        @Override
        public void onSuccess(int code, String funcCode, Object msg) {
            if ("method_pay".equals(funcCode)) {
                isPaying = false;
            } else if ("method_logout".equals(funcCode) && code == 4) {
                FENLETIX.getInstance().updateUtResult(null);
            }
        }

        @Override
        public void onFaile(int code, String funcCode, String msg) {
            if ("method_pay".equals(funcCode)) {
                isPaying = false;
            }
        }
    };

    public static GSPay getInstance() {
        if (instance == null) {
            instance = new GSPay();
        }
        return instance;
    }

    public void init() {
        // The cast fails at init if the factory returns a class that does not implement IPay.
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
        if (payPlugin == null) {
            LogUtils.d("支付功能没有实现，请检查【SDK平台】配置");
        }
        // Result handling depends on this registration: if init never runs, pay results never
        // clear isPaying.
        FENLETIX.getInstance().setSDKListener(payResultListener);
    }

    public void delayInitSDK() {
        if (payPlugin != null) {
            payPlugin.delayInitSDK();
        }
    }

    public boolean isPaying() {
        return isPaying;
    }

    public void startWaitting() {
        isPaying = true;
    }

    public boolean isSupport(String method) {
        // False when no plugin is loaded, so callers need no separate null check.
        return payPlugin != null && payPlugin.isSupportMethod(method);
    }

    /**
     * The params of the last pay; kept after its result, which listeners read it for.
     */
    public PayParams getCurrPayParams() {
        return currPayParams;
    }

    /**
     * Posts the order (the PayParams fields plus userId, appId, channelId) and expects
     * {"code":0,"data":{"orderId":..}}. Any failure reports (3, "method_pay").
     */
    public void pay(final PayParams params) {
        // Runs on every call, including calls that then fail the checks below.
        GSPluginActivateUtils.getInstance().activate(2, "支付组件");
        // Stored before the checks, so getCurrPayParams returns this attempt's params even inside
        // a failure callback.
        currPayParams = params;
        String url = FENLETIX.getInstance().getOrderURL();
        // A null or empty URL counts as not implemented, and the failure (3, "method_pay") is
        // reported synchronously.
        if (payPlugin == null || TextUtils.isEmpty(url)) {
            orderFailed("支付功能没有实现");
            return;
        }
        if (!FENLETIX.getInstance().isLogin()) {
            // No order while nobody is logged in: the plugin tells the user (posted, so after the
            // listeners have seen show_dialog, as an order's reply would be), and no pay is in flight.
            isPaying = false;
            FENLETIX.getInstance().runOnMainThread(() -> payPlugin.pay(params));
            return;
        }
        // fastjson turns the bean into a JSONObject keyed by getter names, so a price of 600
        // becomes "price":600; the three ids are then added on top.
        Map<String, Object> body = (JSONObject) JSON.toJSON(params);
        body.put("userId", FENLETIX.getInstance().getUtResult().getUserId());
        body.put("appId", FENLETIX.getInstance().getCommonAppId());
        body.put("channelId", FENLETIX.getInstance().getChannelStoreId());
        LogUtils.d("创建订单：" + url);
        // The Handler is bound to the main looper, so the reply handling and the plugin call both
        // run on the main thread, whichever thread the transport answers on.
        GSNetwork.getInstance().getNetWork().postContentRequest(null, url, body, null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String orderId = null;
                // String.valueOf turns a null obj into "null", so the failure reason is never
                // null.
                String reason = String.valueOf(msg.obj);
                // Only what 0 is parsed; any other value goes straight to the failure below, with
                // msg.obj as the reason.
                if (msg.what == 0) {
                    try {
                        JSONObject result = JSON.parseObject(reason);
                        JSONObject data = result.getJSONObject("data");
                        // {"code":0,"data":{"orderId":"A1"}} yields A1, while {"code":1,"msg":"x"}
                        // leaves orderId null with reason x. getIntValue reads a missing code as
                        // 0, so a reply that has data but no code still counts as success.
                        if (result.getIntValue("code") == 0 && data != null) {
                            orderId = data.getString("orderId");
                        } else {
                            reason = result.getString("msg");
                        }
                    } catch (Exception e) {
                        // For a reply that is not JSON, the raw body stays as the reason, so the
                        // failure message shows what the server sent.
                        LogUtils.w("订单结果无法解析：" + reason);
                    }
                }
                // Also fails a code-0 reply whose data has no orderId or an empty one.
                if (TextUtils.isEmpty(orderId)) {
                    orderFailed("创建订单失败：" + reason);
                    return;
                }
                // This changes the caller's own object, the same one getCurrPayParams returns,
                // before the plugin sees it.
                params.setOrderId(orderId);
                LogUtils.d("订单已创建：" + orderId);
                payPlugin.pay(params);
            }
        });
    }

    /**
     * Every local failure clears isPaying before notifying, so a listener can start a new pay from
     * inside its failure callback.
     */
    private void orderFailed(String msg) {
        isPaying = false;
        FENLETIX.getInstance().onFailListenerResult(3, "method_pay", msg);
    }
}

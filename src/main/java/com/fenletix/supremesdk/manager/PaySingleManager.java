/*
 * Runs in-app payments through Alipay and WeChat. A payment either hands a signed order to the
 * installed payment app, or gets a QR link that is shown in a dialog or returned to the caller.
 * pay() stores the order in the shared cache model, starts a loading dialog and picks a flow. Each
 * flow builds a signed form with getOrderMap, posts it to the create-order route, then launches
 * the payment SDK or takes the QR path. Every outcome ends in payCallBack, which closes the
 * loading dialog and reports 2000 (success), 2001 (failure) or 2002 (cancel), with tracking events
 * sent around each stage. The cache holds one order at a time, so a new pay() replaces the data
 * that a flow still in progress reads.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fenletix.core.util.dev.SDKParams;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.SupremeSdkPayParams;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.model.SdkPayConfigModel;
import com.fenletix.supremesdk.model.SupremePayCachesModel;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.activity.SupremePaySingleDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理类
 */
public class PaySingleManager {
    /**
     * Server route for order creation; every flow posts to it, and the pay_type field in the form
     * selects the channel.
     */
    private static final String PAY_ROUTER = "/app/createOrder";
    /**
     * Order data of the current payment, read by getOrderMap and the result handlers; each pay()
     * call replaces it with a new model.
     */
    private SupremePayCachesModel mPayCachesModel;
    /**
     * The QR dialog currently shown, if any; kept so that a new QR page or disMissPaySingleDialog
     * can close it.
     */
    private SupremePaySingleDialog mSupremePaySingleDialog;

    private PaySingleManager() {}

    /**
     * Holder idiom: the JVM initialises this nested class on the first getInstance() call, so the
     * single instance is created lazily and exactly once without explicit locking.
     */
    private static class PaySingleManagerHolder {
        private static final PaySingleManager INSTANCE = new PaySingleManager();
    }

    public static PaySingleManager getInstance() {
        return PaySingleManagerHolder.INSTANCE;
    }

    /**
     * Every dialog, toast, resource lookup and payment SDK call in this class uses SdkManager's
     * current activity, so that activity must be set before paying.
     */
    public Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    /**
     * Creates the WeChat API with signature checking on, registers the app id and hands the API to
     * SdkWechatManager, where wechatPayNoPage and openWechatPayPage read it; with an empty id
     * nothing is stored, and WeChat app payments then end with the init-failed message.
     */
    public void init(SupremeSdkConfig config) {
        if (!config.getWechatAppId().isEmpty()) {
            IWXAPI mWeixinAPI =
                    WXAPIFactory.createWXAPI(getActivity(), config.getWechatAppId(), true);
            mWeixinAPI.registerApp(config.getWechatAppId());
            SdkWechatManager.getInstance().setWechatApi(mWeixinAPI);
        } else {
            Logger.showLogI("check supreme wechat login no appid");
        }
    }

    public void pay(SupremeSdkPayParams params) {
        String payWay = params.getPayType();
        // A fresh model per call keeps fields of an earlier order out of this one; the platform
        // order id and pay type are filled in later from the server reply.
        SupremePayCachesModel orderInfoModel = new SupremePayCachesModel();
        orderInfoModel.setOrderId(params.getOrderId());
        orderInfoModel.setPrice(params.getPrice());
        orderInfoModel.setProductName(params.getProductName());
        orderInfoModel.setExtension(params.getExtension());
        orderInfoModel.setNotifyUrl(params.getNotifyUrl());
        orderInfoModel.setRoleName(params.getRoleName());
        setPayCachesModel(orderInfoModel);
        // Pay type strings map to server pay_type codes: aliPay to 1011, wechatPay to 1010,
        // aliPayQR and aliPayQRUrl to 1015, wechatPayQR and wechatPayQRUrl to 1016.
        if ("aliPay".equals(payWay)) {
            startLoading("订单支付中...");
            aliPayNoPage();
        } else if ("wechatPay".equals(payWay)) {
            startLoading("订单支付中...");
            wechatPayNoPage();
        } else if ("wechatPayQR".equals(payWay) || "wechatPayQRUrl".equals(payWay)) {
            startLoading("支付码生成中...");
            // The raw pay type is passed on so the QR flow can tell the dialog variant from the
            // Url variant, which returns the link to the caller instead.
            wechatPayQR(payWay);
        } else if ("aliPayQR".equals(payWay) || "aliPayQRUrl".equals(payWay)) {
            startLoading("支付码生成中...");
            aliPayQR(payWay);
        } else {
            // An unknown or null type ends at once with 2001; no loading dialog, request or event
            // is started for it.
            payCallBack(2001, "未知的支付类型");
        }
    }

    /** 支付宝无页面支付 */
    private void aliPayNoPage() {
        // Alipay app payment with code 1011: the server reply, which should hold the order string
        // for the Alipay SDK, goes to goToAliPay, while a transport failure ends the payment with
        // 2001 and the raw error message.
        Map<String, String> params = getOrderMap("1011");
        ActionEventManager.sendPayEvent(
                "event_pay_order_supremecreate_request_start",
                "0",
                ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap(
                                "", "", "zfb")));
        HttpHelper.getInstance()
                .postPayRequest(
                        PAY_ROUTER,
                        params,
                        new PackNetCallBack() {
                            @Override
                            public void success(JSONObject object) throws JSONException {
                                // The server code is not checked here;
                                // openAliPayPageAndParsePayResult tests it itself on the worker
                                // thread.
                                goToAliPay(object);
                            }

                            @Override
                            public void failed(int errorCode, String errorMsg) {
                                payCallBack(2001, errorMsg);
                                ActionEventManager.sendPayEvent(
                                        "event_pay_order_supremecreate_request_end",
                                        "1",
                                        ActionEventManager.getEventRespData(
                                                errorCode,
                                                errorMsg,
                                                ActionEventManager.getPayActionDataMap(
                                                        "",
                                                        "",
                                                        "zfb")));
                            }
                        });
    }

    private void goToAliPay(JSONObject jsonObject) {
        // PayTask.pay blocks until the Alipay page returns, so it has to run off the main thread;
        // a new single-thread executor is created for each payment.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            openAliPayPageAndParsePayResult(jsonObject);
                        } catch (JSONException e) {
                            // Any JSON error, whether a missing field in the reply or in its error
                            // branch, ends the payment with 2001; payCallBack moves the dismiss
                            // and the result to the UI thread, since this runs on the executor
                            // thread.
                            payCallBack(2001, "解析数据异常");
                        }
                    }
                });
    }

    private void openAliPayPageAndParsePayResult(JSONObject jsonObject) throws JSONException {
        // Server code 0 means an order was created; anything else, including a missing code, goes
        // to the failure branch, which reads message and code and so throws JSONException when
        // either is absent.
        if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            String platformCreateId = dataObj.optString("orderID");
            getPayCachesModel().setPlatformOrderId(platformCreateId);
            getPayCachesModel().setPayType(0);
            // appLink carries the order string handed to PayTask; the platform order id and pay
            // type 0 were stored in the shared cache model just above.
            String payValue = dataObj.optString("appLink");
            PayTask payTask = new PayTask(getActivity());
            // 调用支付接口，获取支付结果
            String result = payTask.pay(payValue, true);
            // The storekit start event is sent only after pay() has returned, with the platform
            // order id and the order string as payload.
            ActionEventManager.sendPayEvent(
                    "event_pay_payment_storekit_request_start",
                    "0",
                    ActionEventManager.getEventRespData(
                            ActionEventManager.getPayActionDataMap(
                                    platformCreateId, payValue, "zfb")));
            // Outcomes are told apart by resultStatus: 9000 reports success with an empty message,
            // 6001 reports a user cancel with the localised pay_cancel text, and any other status,
            // including a missing one, reports failure with the SDK's memo text.
            Map<String, String> resultData = parseAliPayResult(result);
            String resultStatus = resultData.get("resultStatus");
            String memo = resultData.get("memo");
            if ("9000".equals(resultStatus)) {
                ActionEventManager.sendPayEvent(
                        "event_pay_payment_storekit_request_end",
                        "0",
                        ActionEventManager.getEventRespData(
                                ActionEventManager.getPayActionDataMap(
                                        platformCreateId, payValue, "zfb")));
                payCallBack(2000, "");
            } else if ("6001".equals(resultStatus)) {
                payCallBack(2002, ResUtils.getString(getActivity(), "pay_cancel"));
                ActionEventManager.sendPayEvent(
                        "event_pay_payment_storekit_request_end",
                        "2",
                        ActionEventManager.getEventRespData(
                                6001,
                                "",
                                ActionEventManager.getPayActionDataMap(
                                        platformCreateId, payValue, "zfb")));
            } else {
                payCallBack(2001, memo);
                ActionEventManager.sendPayEvent(
                        "event_pay_payment_storekit_request_end",
                        "1",
                        ActionEventManager.getEventRespData(
                                0,
                                memo,
                                ActionEventManager.getPayActionDataMap(
                                        platformCreateId, payValue, "zfb")));
            }
        } else {
            String msg = jsonObject.getString("message");
            int errorCode = jsonObject.getInt("code");
            payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, errorCode));
            ActionEventManager.sendPayEvent(
                    "event_pay_order_supremecreate_request_end",
                    "1",
                    ActionEventManager.getEventRespData(
                            errorCode,
                            msg,
                            ActionEventManager.getPayActionDataMap(
                                    "", "", "zfb")));
        }
    }

    /**
     * Splits the Alipay result string on ';' and, in each segment, takes the text before the first
     * '=' as the key, and as the value the text from two characters after '=' up to but excluding
     * the last character. For example, resultStatus={9000} gives key resultStatus and value 9000,
     * because substring starts at j + 2 and stops at length - 1.
     */
    private Map<String, String> parseAliPayResult(String result) {
        Map<String, String> map = new HashMap<>();
        String[] strs = result.split(";");
        for (int i = 0; i < strs.length; i++) {
            for (int j = 0; j < strs[i].length(); j++) {
                if (strs[i].charAt(j) == '=') {
                    String key = strs[i].substring(0, j);
                    String value = strs[i].substring(j + 2, strs[i].length() - 1);
                    map.put(key, value);
                    if (i == strs.length - 1) {
                        break;
                    }
                    i++;
                    j = 0;
                }
            }
        }
        return map;
    }

    /**
     * Builds the JSON text passed to the caller on success: QR link and pay type (both empty for
     * WeChat app payments), a fixed QRTime of 600 and the order's extension; a failing put is
     * ignored, so fields added before it remain.
     */
    private String createResultMessage(String qrUrl, String payType) {
        JSONObject result = new JSONObject();
        try {
            result.put("QRUrl", qrUrl);
            result.put("payType", payType);
            result.put("QRTime", "600");
            result.put("extension", getPayCachesModel().getExtension());
        } catch (Exception ignored) {
        }
        return result.toString();
    }

    /** 获取微信支付 */
    private void wechatPayNoPage() {
        // WeChat app payment with code 1010. Two checks end the payment with 2001 before any
        // request: an API that init never stored, and a device without WeChat, where the same text
        // is also shown as a toast.
        Map<String, String> params = getOrderMap("1010");
        if (SdkWechatManager.getInstance().getWechatApi() == null) {
            payCallBack(2001, "微信支付初始化失败");
            return;
        }
        if (!SdkWechatManager.getInstance().getWechatApi().isWXAppInstalled()) {
            SdkManager.getInstance()
                    .showToast(
                            getActivity(), ResUtils.getString(getActivity(), "pay_wechat_uninstall_state"));
            payCallBack(2001, ResUtils.getString(getActivity(), "pay_wechat_uninstall_state"));
            return;
        }
        // The result listener must be in place before sendReq, because WeChat's reply reaches this
        // class only through the callback stored in SdkWechatManager.
        listenerWechatPayResult();

        ActionEventManager.sendPayEvent(
                "event_pay_order_supremecreate_request_start",
                "0",
                ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap(
                                "", "", "wx")));
        HttpHelper.getInstance()
                .postPayRequest(
                        PAY_ROUTER,
                        params,
                        new PackNetCallBack() {
                            @Override
                            public void success(JSONObject jsonObject) throws JSONException {
                                // On code 0 the payment page is opened first; a missing field in
                                // the reply throws JSONException out of success before the end
                                // event is sent.
                                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                                    openWechatPayPage(jsonObject);
                                    ActionEventManager.sendPayEvent(
                                            "event_pay_order_supremecreate_request_end",
                                            "0",
                                            ActionEventManager.getEventRespData(
                                                    ActionEventManager.getPayActionDataMap(
                                                            "", "", "wx")));
                                } else {
                                    String msg = jsonObject.getString("message");
                                    int errorCode = jsonObject.getInt("code");
                                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, errorCode));
                                    ActionEventManager.sendPayEvent(
                                            "event_pay_order_supremecreate_request_end",
                                            "1",
                                            ActionEventManager.getEventRespData(
                                                    errorCode,
                                                    msg,
                                                    ActionEventManager.getPayActionDataMap(
                                                            "", "", "wx")));
                                }
                            }

                            @Override
                            public void failed(int errorCode, String errorMsg) {
                                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(errorMsg, errorCode));
                                ActionEventManager.sendPayEvent(
                                        "event_pay_order_supremecreate_request_end",
                                        "1",
                                        ActionEventManager.getEventRespData(
                                                errorCode,
                                                errorMsg,
                                                ActionEventManager.getPayActionDataMap(
                                                        "", "", "wx")));
                            }
                        });
    }

    /**
     * Receives WeChat's payment result code: 0 is success and reports 2000 with an empty-link
     * result JSON, -2 is a user cancel reported as 2002, and any other code reports 2001 with the
     * localised pay_failed text.
     */
    private void listenerWechatPayResult() {
        SdkWechatManager.getInstance()
                .setWeChatPayCallBack(
                        new SupremeCallBack() {
                            @Override
                            public void onResult(int code, String callBackMessage) {
                                Logger.showLogI("wehcat pay code=" + code + "--msg=" + callBackMessage);
                                if (code == 0) {
                                    ActionEventManager.sendPayEvent(
                                            "event_pay_payment_storekit_request_end",
                                            "0",
                                            ActionEventManager.getEventRespData(
                                                    ActionEventManager.getPayActionDataMap(
                                                            "", "", "wx")));
                                    payCallBack(2000, createResultMessage("", ""));
                                } else if (code == -2) {
                                    String cancel = ResUtils.getString(getActivity(), "pay_cancel");
                                    payCallBack(2002, cancel);
                                    ActionEventManager.sendPayEvent(
                                            "event_pay_payment_storekit_request_end",
                                            "2",
                                            ActionEventManager.getEventRespData(
                                                    ActionEventManager.getPayActionDataMap(
                                                            "", "", "wx")));
                                } else {
                                    String errorMsg = ResUtils.getString(getActivity(), "pay_failed");
                                    payCallBack(2001, errorMsg);
                                    ActionEventManager.sendPayEvent(
                                            "event_pay_payment_storekit_request_end",
                                            "1",
                                            ActionEventManager.getEventRespData(
                                                    ActionEventManager.getPayActionDataMap(
                                                            "", "", "wx")));
                                }
                            }
                        });
    }

    private void openWechatPayPage(JSONObject jsonObject) throws JSONException {
        // The reply's data must carry appid, partnerid, prepayid, noncestr, a numeric timestamp,
        // package and sign, which map onto WeChat's PayReq fields; any missing one throws
        // JSONException before the request is sent.
        JSONObject resultData = jsonObject.getJSONObject("data");
        String platformCreateId = resultData.optString("orderID");
        getPayCachesModel().setPlatformOrderId(platformCreateId);
        getPayCachesModel().setPayType(0);
        // 构造微信支付请求
        PayReq req = new PayReq();
        req.appId = resultData.getString("appid");
        req.partnerId = resultData.getString("partnerid");
        req.prepayId = resultData.getString("prepayid");
        req.nonceStr = resultData.getString("noncestr");
        // PayReq takes the timestamp as text, so the server's number is converted; for 123456 the
        // field becomes "123456".
        req.timeStamp = String.valueOf(resultData.getLong("timestamp"));
        req.packageValue = resultData.getString("package");
        req.sign = resultData.getString("sign");
        // Checked again at send time; a null API here ends the payment with 2001 although the
        // order was already created on the server.
        if (SdkWechatManager.getInstance().getWechatApi() == null) {
            payCallBack(2001, "微信支付初始化失败");
            return;
        }
        // sendReq only hands the request to the WeChat app; the outcome arrives later through the
        // listener set in listenerWechatPayResult, not here.
        SdkWechatManager.getInstance().getWechatApi().sendReq(req);
        ActionEventManager.sendPayEvent(
                "event_pay_payment_storekit_request_start",
                "0",
                ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap(
                                platformCreateId,
                                resultData.getString("prepayid"),
                                "wx")));
    }

    /**
     * Single exit for every flow, callable from any thread: the loading-dialog dismiss and the
     * code and message both go through SdkManager's UI-thread helpers, which lets the Alipay
     * worker thread report results as well.
     */
    public void payCallBack(int code, String message) {
        SdkManager.getInstance()
                .runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                endLoading();
                            }
                        });
        SdkManager.getInstance().callBackRunOnUiThread(code, message);
    }

    /**
     * Closes and forgets any QR dialog still open before showing a new one, so at most one is
     * tracked; the map carries appLink, payType and orderId from createQrCodeData.
     */
    private void showSinglePayQRPage(Map<String, String> data) {
        if (getSupremePaySingleDialog() != null) {
            getSupremePaySingleDialog().dismiss();
            setSupremePaySingleDialog(null);
        }
        SupremePaySingleDialog dialog = new SupremePaySingleDialog(getActivity());
        setSupremePaySingleDialog(dialog);
        dialog.setDataMap(data);
        dialog.show();
    }

    /** 支付宝扫码 */
    private void aliPayQR(String basePayway) {
        // Alipay QR with code 1015. On code 0 with a non-empty appLink, aliPayQR shows the QR
        // dialog without calling payCallBack, so the loading dialog then closes only through
        // startLoading's 5-second timer; an empty link reports 2001 with the server-data-error
        // text and code 0.
        Map<String, String> params = getOrderMap("1015");
        ActionEventManager.sendPayEvent(
                "event_pay_order_supremecreate_request_start",
                "0",
                ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap(
                                "", "", "zfbQR")));
        HttpHelper.getInstance()
                .postPayRequest(
                        PAY_ROUTER,
                        params,
                        new PackNetCallBack() {
                            @Override
                            public void success(JSONObject object) throws JSONException {
                                if (object.has("code") && object.getInt("code") == 0) {
                                    JSONObject dataObj = object.getJSONObject("data");
                                    // getString throws when appLink is absent, while a present but
                                    // empty value reaches the else branch below.
                                    String qrUrl = dataObj.getString("appLink");
                                    String orderId = dataObj.optString("orderID");
                                    if (!TextUtils.isEmpty(qrUrl)) {
                                        ActionEventManager.sendPayEvent(
                                                "event_pay_order_supremecreate_request_end",
                                                "0",
                                                ActionEventManager.getEventRespData(
                                                        ActionEventManager.getPayActionDataMap(
                                                                orderId,
                                                                qrUrl,
                                                                "zfbQR")));
                                        if ("aliPayQR".equals(basePayway)) {
                                            showSinglePayQRPage(
                                                    createQrCodeData(qrUrl, "1015", dataObj.optString("orderID")));
                                        } else {
                                            // The Url variant ends the payment at once with 2000;
                                            // its result JSON carries the link, pay type aliPayQR,
                                            // QRTime 600 and the extension, leaving display to the
                                            // caller.
                                            payCallBack(2000, createResultMessage(qrUrl, "aliPayQR"));
                                        }
                                    } else {
                                        ActionEventManager.sendPayEvent(
                                                "event_pay_order_supremecreate_request_end",
                                                "1",
                                                ActionEventManager.getEventRespData(
                                                        0,
                                                        "服务器数据异常",
                                                        ActionEventManager.getPayActionDataMap(
                                                                "", "", "zfbQR")));
                                        payCallBack(
                                                2001, SdkActionDelegate.showCodeOrMessage("服务器数据异常", 0));
                                    }
                                } else {
                                    String msg = object.getString("message");
                                    int errorCode = object.getInt("code");
                                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, errorCode));
                                    ActionEventManager.sendPayEvent(
                                            "event_pay_order_supremecreate_request_end",
                                            "1",
                                            ActionEventManager.getEventRespData(
                                                    errorCode,
                                                    msg,
                                                    ActionEventManager.getPayActionDataMap(
                                                            "", "", "zfbQR")));
                                }
                            }

                            @Override
                            public void failed(int errorCode, String errorMsg) {
                                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(errorMsg, errorCode));
                                ActionEventManager.sendPayEvent(
                                        "event_pay_order_supremecreate_request_end",
                                        "1",
                                        ActionEventManager.getEventRespData(
                                                errorCode,
                                                errorMsg,
                                                ActionEventManager.getPayActionDataMap(
                                                        "", "", "zfbQR")));
                            }
                        });
    }

    private Map<String, String> createQrCodeData(String qrUrl, String payType, String orderId) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("appLink", qrUrl);
        dataMap.put("payType", payType);
        dataMap.put("orderId", orderId);
        return dataMap;
    }

    /** 微信扫码 */
    private void wechatPayQR(String basePayway) {
        // WeChat QR with code 1016; same steps as aliPayQR, with wechatPayQR choosing the dialog
        // and wechatPayQRUrl returning the link to the caller as result JSON.
        Map<String, String> params = getOrderMap("1016");
        ActionEventManager.sendPayEvent(
                "event_pay_order_supremecreate_request_start",
                "0",
                ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap(
                                "", "", "wxQR")));
        HttpHelper.getInstance()
                .postPayRequest(
                        PAY_ROUTER,
                        params,
                        new PackNetCallBack() {
                            @Override
                            public void success(JSONObject object) throws JSONException {
                                if (object.has("code") && object.getInt("code") == 0) {
                                    JSONObject dataObj = object.getJSONObject("data");
                                    String qrUrl = dataObj.getString("appLink");
                                    String orderId = dataObj.optString("orderID");
                                    if (!TextUtils.isEmpty(qrUrl)) {
                                        ActionEventManager.sendPayEvent(
                                                "event_pay_order_supremecreate_request_end",
                                                "0",
                                                ActionEventManager.getEventRespData(
                                                        ActionEventManager.getPayActionDataMap(
                                                                orderId,
                                                                qrUrl,
                                                                "wxQR")));
                                        if ("wechatPayQR".equals(basePayway)) {
                                            showSinglePayQRPage(
                                                    createQrCodeData(qrUrl, "1016", dataObj.optString("orderID")));
                                        } else {
                                            payCallBack(2000, createResultMessage(qrUrl, "wechatPayQR"));
                                        }
                                    } else {
                                        ActionEventManager.sendPayEvent(
                                                "event_pay_order_supremecreate_request_end",
                                                "1",
                                                ActionEventManager.getEventRespData(
                                                        0,
                                                        "服务器数据异常",
                                                        ActionEventManager.getPayActionDataMap(
                                                                "", "", "wxQR")));
                                        payCallBack(
                                                2001, SdkActionDelegate.showCodeOrMessage("服务器数据异常", 0));
                                    }
                                } else {
                                    String msg = object.getString("message");
                                    int errorCode = object.getInt("code");
                                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, errorCode));
                                    ActionEventManager.sendPayEvent(
                                            "event_pay_order_supremecreate_request_end",
                                            "1",
                                            ActionEventManager.getEventRespData(
                                                    errorCode,
                                                    msg,
                                                    ActionEventManager.getPayActionDataMap(
                                                            "", "", "wxQR")));
                                }
                            }

                            @Override
                            public void failed(int errorCode, String errorMsg) {
                                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(errorMsg, errorCode));
                                ActionEventManager.sendPayEvent(
                                        "event_pay_order_supremecreate_request_end",
                                        "1",
                                        ActionEventManager.getEventRespData(
                                                errorCode,
                                                errorMsg,
                                                ActionEventManager.getPayActionDataMap(
                                                        "", "", "wxQR")));
                            }
                        });
    }

    /**
     * Builds the form for the create-order route from the login model, the SDK config, the pack
     * parameters and the cached order; every value is a string, and nested data goes into
     * pay_params as JSON text.
     */
    private Map<String, String> getOrderMap(String payTypeCode) {
        Map<String, String> orderMap = new HashMap<>();
        // 用户标识id
        orderMap.put("userid", SdkManager.getInstance().getLoginModel().getSndaId());
        // 游戏id
        orderMap.put("game_id", SdkManager.getInstance().getConfig().getAppId());
        // 服务器id
        orderMap.put("server_id", "");
        // 获取通道包SDK固定配置
        SDKParams params = PackUtils.getInstance().getSDKParams();
        // 渠道包类型
        orderMap.put("package_type", params.getString("gs_supreme_package_type", ""));
        // 金额
        orderMap.put("amount", getPayCachesModel().getPrice());
        // 支付类型
        orderMap.put("pay_type", payTypeCode);
        // 订单id
        orderMap.put("app_order_id", getPayCachesModel().getOrderId());
        // 渠道通道商标识
        String channelPack = params.getString("GS_Channel_Pack_ID", "");
        // GS_Channel_Pack_ID wins when non-empty; otherwise gs_supreme_channel_packId is used, and
        // an empty string when neither is set.
        orderMap.put(
                "channel_package",
                (TextUtils.isEmpty(channelPack)
                        ? params.getString("gs_supreme_channel_packId", "")
                        : channelPack));
        JSONObject paramsJson = new JSONObject();
        try {
            // check_real is always 0 here; the ids and notify URL come from the cached order
            // model.
            paramsJson.put("check_real", 0);
            // 支付现场数据
            paramsJson.put("ex_params", getPayCachesModel().getExtension());
            paramsJson.put("anothersno", getPayCachesModel().getExtOrderId());
            paramsJson.put("notifyUrl", getPayCachesModel().getNotifyUrl());
            // 所需的特殊字段
            SdkPayConfigModel payConfigModel = getPayCachesModel().getModel();
            // Special fields come from the first pay type in the cached config whose platformId,
            // as text, equals this pay code, e.g. platformId 1011 for the Alipay app order; with
            // no config or no match both fields are left out.
            if (payConfigModel != null
                    && payConfigModel.data != null
                    && payConfigModel.data.payType != null
                    && !payConfigModel.data.payType.isEmpty()) {
                for (SdkPayConfigModel.DataDTO.PayTypeDTO item : payConfigModel.data.payType) {
                    if (payTypeCode.equals(String.valueOf(item.platformId))) {
                        paramsJson.put("payOperationInfo", item.payOperationInfo);
                        paramsJson.put("preConsultId", item.preConsultId);
                        break;
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        // pay_params is added before signing so that it is covered; the hash is MD5 of
        // Utils.getSign over the key-sorted map and a fixed key string, and it is added last, so
        // any entry put after it would not be signed.
        orderMap.put("pay_params", paramsJson.toString());
        // 所有参数生成md5加密的 签名
        orderMap.put(
                "hash",
                EncryptUtils.MD5(Utils.getSign(Utils.sortMap(orderMap), "YOUR_HASH_SECRET_KEY")));
        // The whole form, hash included, is written to the log.
        Logger.showLogI("pay 参数:" + JSON.toJSONString(orderMap));
        return orderMap;
    }

    /**
     * Shows the loading dialog and schedules a dismiss after 5000 ms whatever the payment state;
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one, such as the UI thread.
     */
    private void startLoading(String tips) {
        DialogManager.getInstance().showSupremeDialog(getActivity(), tips, 1);
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                endLoading();
                            }
                        },
                        5000);
    }

    private void endLoading() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    /**
     * Dismisses the QR dialog but keeps the reference, so showSinglePayQRPage will dismiss it
     * again before showing the next one.
     */
    public void disMissPaySingleDialog() {
        if (getSupremePaySingleDialog() == null) {
            return;
        }
        getSupremePaySingleDialog().dismiss();
    }

    /**
     * Never returns null: creates an empty model when pay() has not set one yet.
     */
    public SupremePayCachesModel getPayCachesModel() {
        if (mPayCachesModel == null) {
            mPayCachesModel = new SupremePayCachesModel();
        }
        return mPayCachesModel;
    }

    public void setPayCachesModel(SupremePayCachesModel mPayCachesModel) {
        this.mPayCachesModel = mPayCachesModel;
    }

    public SupremePaySingleDialog getSupremePaySingleDialog() {
        return mSupremePaySingleDialog;
    }

    public void setSupremePaySingleDialog(SupremePaySingleDialog mSupremePaySingleDialog) {
        this.mSupremePaySingleDialog = mSupremePaySingleDialog;
    }
}

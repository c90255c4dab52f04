/*
 * Drives the checkout flow behind a PayView: it builds the list of pay methods from the cached pay
 * config, and it creates an order at the "/app/createOrder" route for whichever method is chosen.
 * It then hands the order to the Alipay SDK, to the WeChat SDK or to a QR-code page. pay()
 * dispatches on mPayType ("1010" WeChat app, "1011" Alipay app, "1015" Alipay QR, "1016" WeChat
 * QR), and each branch signs its request through getOrderMap. Results are passed to payCallBack as
 * 2000 for success, 2001 for failure or 2002 for cancel. Shared state lives in SdkManager's pay
 * cache model: the platform order id written here is read back later by the WeChat listener and by
 * createResultMessage.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fenletix.core.util.dev.SDKParams;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PayView;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PayTypeItemModel;
import com.fenletix.supremesdk.model.SdkPayConfigModel;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付类(支付有关的P层)
 */
public class PayPresenter extends BasePresenter<PayView> {
    /*当前支付方式*/
    private String mPayType = "";
    /*微信支付打开loading超时*/
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /*超时后自动关闭loading*/
    private Runnable mTimerRunnable = new Runnable() {
        // Runs on the main looper after the 10-second delay set in beginTimer, unless cancelTimer
        // removed it first.
        @Override
        public void run() {
            mView.endLoading();
        }
    };

    public PayPresenter(PayView view) {
        super(view);
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String mPayType) {
        this.mPayType = mPayType;
    }

    /**
     * 开始计时
     */
    public void beginTimer() {
        // Each call posts another copy of the same Runnable, so calling it twice schedules two
        // endLoading calls; one cancelTimer call removes every pending copy, because
        // removeCallbacks drops all posts of that Runnable.
        if (mHandler!=null&&mTimerRunnable!=null){
            mHandler.postDelayed(mTimerRunnable, 10000);
        }
    }

    /**
     * 取消计时
     */
    public void cancelTimer() {
        if (mHandler!=null&&mTimerRunnable!=null){
            mHandler.removeCallbacks(mTimerRunnable);
        }
    }

    @Override
    public void init(Activity activity) {
        // The base init must run first, because initPayTypeData and getPayTypeFromLocal rely on
        // state it sets up, such as mActivity for the SharedPreferences lookup.
        super.init(activity);
        initPayTypeData();
    }

    //所有支付方式页面展示的列表数据、所有支付方式原始列表数据
    private List<PayTypeItemModel> mItemDataList, mItemAllDataList;

    public List<PayTypeItemModel> getItemDataList() {
        return mItemDataList;
    }

    public void setItemDataList(List<PayTypeItemModel> mItemDataList) {
        this.mItemDataList = mItemDataList;
    }

    public List<PayTypeItemModel> getItemAllDataList() {
        return mItemAllDataList;
    }

    /*请求路由*/
    private static final String PAY_ROUTER = "/app/createOrder";

    /**
     * 初始化支付模块数据
     */
    private void initPayTypeData() {
        // An empty WeChat app id later hides the "1010" entry, because the WeChat SDK could not be
        // used without it.
        String wechatId = SdkManager.getInstance().getConfig().getWechatAppId();
        mItemDataList = new ArrayList<>();
        mItemAllDataList = new ArrayList<>();
        // Assumes the pay cache model, its data and its payType list are all non-null here; unlike
        // getOrderMap, this line has no null check.
        List<SdkPayConfigModel.DataDTO.PayTypeDTO> pays = SdkManager.getInstance().getPayCachesModel().getModel().data.payType;
        PayTypeItemModel itemAli = null;
        Map<String, PayTypeItemModel> map = new HashMap<>();
        for (int i = 0; i < pays.size(); i++) {
            PayTypeItemModel itemData = new PayTypeItemModel();
            SdkPayConfigModel.DataDTO.PayTypeDTO payTypeDTO = pays.get(i);
            itemData.isShowRecommend = payTypeDTO.recommendFlag;
            itemData.name = payTypeDTO.platformName;
            itemData.type = String.valueOf(payTypeDTO.platformId);
            itemData.operationTip = payTypeDTO.operationTip;
            // If the config lists "1011" more than once, the last occurrence is kept for the
            // local-preference override below.
            if (itemData.type.equals("1011")) {
                itemAli = itemData;
            }
            //如果微信appID为空，则不展示微信支付方式
            if (TextUtils.isEmpty(wechatId) && itemData.type.equals("1010")) {
            } else {
                // Entries are keyed by the string form of their index, so two entries with the
                // same index leave only the later one. The list built below follows HashMap
                // iteration order over those keys, not their numeric order.
                map.put(String.valueOf(payTypeDTO.index), itemData);
            }
        }

        for (String key : map.keySet()) {
            mItemDataList.add(map.get(key));
        }
        //设置第一个数据为已选中状态
        if (!mItemDataList.isEmpty()) {
            // Only the first entry is preselected; an empty config leaves the list empty and
            // nothing chosen.
            mItemDataList.get(0).isChoose = true;
        }
        // The full list is copied before the saved-preference override, so mItemAllDataList keeps
        // every method even when mItemDataList is collapsed to Alipay alone.
        mItemAllDataList.addAll(mItemDataList);

        if (itemAli != null) {
            //获取本地保存的支付方式
            getPayTypeFromLocal(itemAli);
        }
    }

    /**
     * 构建支付成功后生成的回调参数
     *
     * @return
     */
    private String createResultMessage() {
        // Exceptions from put are swallowed, so a failure leaves a partial or empty JSON object
        // rather than aborting the success callback.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", SdkManager.getInstance().getPayCachesModel().getPlatformOrderId());
            jsonObject.put("pay_type", SdkManager.getInstance().getPayCachesModel().getPayType());
            jsonObject.put("app_order_id", SdkManager.getInstance().getPayCachesModel().getOrderId());
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * 获取本地支付方式数据
     */
    public void getPayTypeFromLocal(PayTypeItemModel itemAli) {
        // Reads the value savePayTypeToLocal stored on the last pay() call; it defaults to "" on
        // first use, which leaves the list untouched.
        String type = SpUtils.getSpString(mActivity, "pay_type", "");
        if (type.equals("1011")) {//支付宝方式手动处理成支付宝直接支付
            // A new item is built rather than reusing itemAli, so setting isChoose here does not
            // alter the entry shared with mItemAllDataList.
            PayTypeItemModel itemAli1 = new PayTypeItemModel();
            mItemDataList.clear();
            itemAli1.type = itemAli.type;
            itemAli1.name = itemAli.name;
            itemAli1.isChoose = true;
            itemAli1.isShowRecommend = itemAli.isShowRecommend;
            itemAli1.operationTip = itemAli.operationTip;
            mItemDataList.add(itemAli1);
        }
    }

    /**
     * 保存支付方式到本地
     */
    public void savePayTypeToLocal(String payType) {
        // Called from pay() before dispatch, so even an attempt that later fails or is cancelled
        // becomes the remembered preference.
        SpUtils.setSpString(mActivity, "pay_type", payType);
    }

    //点击支付操作
    public void pay() {
        // isPay guards against repeated taps. Within this class it is set back to false only on
        // the unsupported-type branch and when WeChat is not installed.
        if (isPay) {
            showFastClick();
            return;
        }
        //上报点击支付按钮
        ActionEventManager.sendPayEvent("event_pay_click", "0", ActionEventManager.getEventRespData(
                ActionEventManager.getPayActionDataMap("", "", getPayRoutType())));

        // The choice is saved before dispatch; a saved "1011" makes the next init show only
        // Alipay.
        savePayTypeToLocal(mPayType);
        isPay = true;
        if (mPayType.equals("1010")) {
            wechatPay();
        } else if (mPayType.equals("1011")) {
            aliPay();
        } else if (mPayType.equals("1015")) {
            // The QR branches store the numeric type in the cache before the request. The app
            // branches instead write 0 after the order is created.
            SdkManager.getInstance().getPayCachesModel().setPayType(Integer.valueOf(mPayType));
            aliCodePay();
        } else if (mPayType.equals("1016")) {
            SdkManager.getInstance().getPayCachesModel().setPayType(Integer.valueOf(mPayType));
            wechatCodePay();
        } else {
            // Unknown or empty types release the guard immediately, because no request will finish
            // and clear it.
            isPay = false;
            SdkManager.getInstance().showToast(mActivity, ResUtils.getString(mActivity, "pay_type_can_not_use"));
        }
    }

    /**
     * 根据支付类型获取支付渠道标志
     *
     * @return
     */
    public String getPayRoutType() {
        String payRouteType = "";
        // Gives the tag used in analytics events, for example "1015" maps to "zfbQR". Any other
        // value, including "", yields "".
        switch (mPayType) {
            case "1010":
                payRouteType = "wx";
                break;
            case "1011":
                payRouteType = "zfb";
                break;
            case "1015":
                payRouteType = "zfbQR";
                break;
            case "1016":
                payRouteType = "wxQR";
                break;
            default:
                break;
        }
        return payRouteType;
    }

    /**
     * 支付宝支付
     */
    private void aliPay() {
        // Parameters are built and signed before the loading indicator shows, so a slow build
        // delays the spinner.
        Map<String, String> params = getOrderMap("1011");
        ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_start", "0", ActionEventManager.getEventRespData(
                ActionEventManager.getPayActionDataMap("", "", "zfb")));
        mView.startLoadingWitchContent("订单支付中...", 1);
        // On success the response goes straight to goToAliPay, which checks the server code
        // itself; failed covers transport-level errors.
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                goToAliPay(jsonObject);
            }

            @Override
            public void failed(int code, String message) {
                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code, message,
                        ActionEventManager.getPayActionDataMap("", "", "zfb")));
            }
        });
    }

    /**
     * 解析阿里服务端拿到支付信息后支付
     */
    private void openAliPayPageAndParsePayResult(JSONObject serverData) throws JSONException {
        // A missing "code" counts as an error and falls to the else branch, where
        // getString("message") throws if that field is also missing. goToAliPay swallows the
        // resulting JSONException.
        if (serverData.has("code") && serverData.getInt("code") == 0) {
            JSONObject data = serverData.getJSONObject("data");
            String orderid = data.optString("orderID");
            ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "0", ActionEventManager.getEventRespData(
                    ActionEventManager.getPayActionDataMap("", orderid, "zfb")));
            //保存平台订单号
            SdkManager.getInstance().getPayCachesModel().setPlatformOrderId(orderid);
            // Reset to 0 after the order exists, so createResultMessage reports pay_type 0 for
            // this path.
            SdkManager.getInstance().getPayCachesModel().setPayType(0);
            String appLink = data.optString("appLink");
            // An empty appLink reports error 903 and returns before the floating view is hidden,
            // so nothing needs restoring.
            if (checkServerData(appLink) == -1) {
                return;
            }
            PayTask alipay = new PayTask(mActivity);
            //隐藏悬浮窗
            mView.hideViewForPay();
            ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_start", "0", ActionEventManager.getEventRespData(
                    ActionEventManager.getPayActionDataMap("", orderid, "zfb")));
            // PayTask.pay blocks until the Alipay page returns, which is why this method runs on
            // the executor thread started in goToAliPay. The second argument asks the SDK to show
            // its own loading state.
            String payResult = alipay.pay(appLink, true);
            Map<String, String> map = parseAliPayResult(payResult);
            String resultStatus = map.get("resultStatus");
            String memo = map.get("memo");
            // "9000" means paid, "6001" means the user cancelled; every other status is a failure,
            // and the memo text from Alipay is forwarded.
            if ("9000".equals(resultStatus)) {
                ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_end", "0", ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap("", orderid, "zfb")));
                mView.showViewForPay();
                payCallBack(2000, createResultMessage());
            } else if ("6001".equals(resultStatus)) {
                // Unlike the other branches, the callback fires before the floating view is
                // restored.
                payCallBack(2002, ResUtils.getString(mActivity, "pay_cancel"));
                mView.showViewForPay();
                ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_end", "2", ActionEventManager.getEventRespData(6001, "",
                        ActionEventManager.getPayActionDataMap("", orderid, "zfb")));
            } else {
                payCallBack(2001, memo);
                mView.showViewForPay();
                ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_end", "1", ActionEventManager.getEventRespData(0, memo,
                        ActionEventManager.getPayActionDataMap("", orderid, "zfb")));
            }
        } else {
            // getString and getInt throw if the fields are absent. The exception propagates out of
            // this method and is discarded by goToAliPay.
            String message1 = serverData.getString("message");
            int code1 = serverData.getInt("code");
            //服务器错误信息
            mView.showViewForPay();
            payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message1, code1));
            ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code1, message1,
                    ActionEventManager.getPayActionDataMap("", "", "zfb")));
        }
    }

    /**
     * 解析阿里支付跳转后的结果
     */
    private Map<String, String> parseAliPayResult(String result) {
        Map<String, String> map = new HashMap<String, String>();
        // Expects segments such as resultStatus={9000}; each is split at its first '='. The value
        // skips the two characters "={" and drops the last character "}".
        String[] split = result.split(";");
        for (int i = 0; i < split.length; i++) {
            for (int h = 0; h < split[i].length(); h++) {
                if (split[i].charAt(h) == '=') {
                    String key = split[i].substring(0, h);
                    // Worked example: "resultStatus={9000}" has '=' at 12, so the key is
                    // substring(0,12) "resultStatus" and the value is substring(14,18) "9000".
                    String value = split[i].substring(h + 2, split[i].length() - 1);
                    map.put(key, value);
                    if (i == split.length - 1) {
                        break;
                    }
                    // After one pair is stored, scanning jumps to the next segment, so only the
                    // first '=' in each segment is used; a '=' inside a value does not split it
                    // again.
                    i = i + 1;
                    h = 0;
                }
            }
        }
        return map;
    }

    /**
     * 跳转支付宝支付页面
     */
    private void goToAliPay(JSONObject serverData) {
        // A fresh single-thread executor is created for each Alipay attempt and never shut down
        // here. It keeps the blocking PayTask call off the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // JSON errors from parsing the server reply are silently dropped, so no
                    // payCallBack fires for them.
                    openAliPayPageAndParsePayResult(serverData);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        // Parameters are built, and the MD5 hash computed, even when the install check below then
        // aborts.
        Map<String, String> params = getOrderMap("1010");
        // Releasing isPay here lets the user pick another method without hitting the fast-click
        // guard.
        if (!SdkWechatManager.getInstance().getWechatApi().isWXAppInstalled()) {
            mView.showToast(ResUtils.getString(mActivity, "pay_wechat_uninstall_state"));
            isPay = false;
            return;
        }
        // The listener must be registered before the order request, so that a WeChat result
        // arriving later finds a callback set.
        mView.startLoadingWitchContent("订单支付中...", 1);
        //先注册微信支付结果监听
        listenerWechatPayResult();
        ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_start", "0", ActionEventManager.getEventRespData(
                ActionEventManager.getPayActionDataMap("", "", "wx")));
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // A missing or non-zero code reports the server message via payCallBack(2001);
                // getString throws if "message" is absent.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    openWechatPayPage(jsonObject);
                } else {
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    //服务器错误信息
                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code, message,
                            ActionEventManager.getPayActionDataMap("", "", "wx")));
                }
            }

            @Override
            public void failed(int code, String message) {
                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code, message,
                        ActionEventManager.getPayActionDataMap("", "", "wx")));
            }
        });
    }

    /**
     * 打开微信支付页面
     */
    private void openWechatPayPage(JSONObject jsonObject) throws JSONException {
        // getString and getLong throw JSONException if a field is missing. success() declares it,
        // so handling depends on HttpHelper.
        JSONObject data = jsonObject.getJSONObject("data");
        String orderid = data.optString("orderID");
        ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "0", ActionEventManager.getEventRespData(
                ActionEventManager.getPayActionDataMap("", orderid, "wx")));
        //保存平台订单号
        SdkManager.getInstance().getPayCachesModel().setPlatformOrderId(orderid);
        // The order id and a pay type of 0 are cached before the app-id check. The WeChat listener
        // and createResultMessage later read them.
        SdkManager.getInstance().getPayCachesModel().setPayType(0);
        PayReq req = new PayReq();
        // Only appid is checked for emptiness; the remaining fields are read directly, so an empty
        // value passes through to the request.
        if (checkServerData(data.getString("appid")) == -1) {
            return;
        }
        req.appId = data.getString("appid");
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.nonceStr = data.getString("noncestr");
        // The timestamp is read as a number and sent as its decimal string, for example 1700000000
        // becomes "1700000000".
        req.timeStamp = String.valueOf(data.getLong("timestamp"));
        req.packageValue = data.getString("package");
        req.sign = data.getString("sign");
        //隐藏悬浮窗
        mView.hideViewForPay();
        // sendReq only launches WeChat; the outcome arrives asynchronously through the callback
        // set in listenerWechatPayResult.
        SdkWechatManager.getInstance().getWechatApi().sendReq(req);
        ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_start", "0", ActionEventManager.getEventRespData(
                ActionEventManager.getPayActionDataMap("", orderid, "wx")));
        Logger.showLogI("wechat create order success");
    }

    /**
     * 检查服务器返回的数据
     */
    private int checkServerData(String data) {
        // Both null and "" fail the check. The caller must stop on -1, because payCallBack(2001)
        // has already been sent.
        if (TextUtils.isEmpty(data)) {
            payCallBack(2001, SdkActionDelegate.showCodeOrMessage("服务器数据异常。", 903));
            return -1;
        }
        return 0;
    }

    /**
     * 微信支付结果回调
     */
    private void listenerWechatPayResult() {
        // Replaces any callback set earlier on the shared SdkWechatManager, so only the latest
        // registration receives the result.
        SdkWechatManager.getInstance().setWeChatPayCallBack(new SupremeCallBack() {
            @Override
            public void onResult(int code, String msg1) {
                Logger.showLogI("wehcat pay code=" + code + "--msg=" + msg1);
                String orderid = SdkManager.getInstance().getPayCachesModel().getPlatformOrderId();
                // 0 is WeChat's success code and -2 its user-cancel code; every other code is
                // reported with the generic pay_failed text, and WeChat's own message is
                // discarded.
                if (code == 0) {
                    mView.showViewForPay();
                    payCallBack(2000, createResultMessage());
                    ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_end", "0", ActionEventManager.getEventRespData(
                            ActionEventManager.getPayActionDataMap("", orderid, "wx")));
                } else if (code == -2) {
                    mView.showViewForPay();
                    msg1 = ResUtils.getString(mActivity, "pay_cancel");
                    payCallBack(2002, msg1);
                    ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_end", "2", ActionEventManager.getEventRespData(
                            ActionEventManager.getPayActionDataMap("", orderid, "wx")));
                } else {
                    mView.showViewForPay();
                    msg1 = ResUtils.getString(mActivity, "pay_failed");
                    payCallBack(2001, msg1);
                    ActionEventManager.sendPayEvent("event_pay_payment_storekit_request_end", "1", ActionEventManager.getEventRespData(
                            ActionEventManager.getPayActionDataMap("", orderid, "wx")));
                }
            }
        });
    }

    /**
     * 支付宝扫码支付
     */
    private void aliCodePay() {
        // The QR flow shows a QR page instead of launching an app. It does not call payCallBack on
        // success, so completion is left to that page.
        mView.startLoadingWitchContent("支付码生成中...", 1);
        Map<String, String> params = getOrderMap("1015");
        ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_start", "0", ActionEventManager.getEventRespData(
                ActionEventManager.getPayActionDataMap("", "", "zfbQR")));
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String orderid = data.optString("orderID");
                    String link = data.getString("appLink");
                    // With an empty link no QR page opens, yet the creation-success event below is
                    // still sent.
                    if (!TextUtils.isEmpty(link)) {
                        mView.goToQRCodePage(createQrCodeData(link, "1015", orderid));
                    }
                    ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "0", ActionEventManager.getEventRespData(
                            ActionEventManager.getPayActionDataMap("", orderid, "zfbQR")));
                    Logger.showLogD("aliCode" + jsonObject.toString());
                } else {
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    //服务器错误信息
                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code, message,
                            ActionEventManager.getPayActionDataMap("", "", "zfbQR")));
                }
            }

            @Override
            public void failed(int code, String message) {
                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code, message,
                        ActionEventManager.getPayActionDataMap("", "", "zfbQR")));
            }
        });
    }

    /**
     * 微信支付扫码
     */
    private void wechatCodePay() {
        mView.startLoadingWitchContent("支付码生成中...", 1);
        Map<String, String> params = getOrderMap("1016");
        ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_start", "0", ActionEventManager.getEventRespData(
                ActionEventManager.getPayActionDataMap("", "", "wxQR")));
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Mirrors aliCodePay, with type "1016" and the "wxQR" event tag; unlike that flow,
                // the raw response is not logged.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String orderid = data.optString("orderID");
                    String link = data.getString("appLink");
                    if (!TextUtils.isEmpty(link)) {
                        mView.goToQRCodePage(createQrCodeData(link, "1016", orderid));
                    }
                    ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "0", ActionEventManager.getEventRespData(
                            ActionEventManager.getPayActionDataMap("", orderid, "wxQR")));
                } else {
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    //服务器错误信息
                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code, message,
                            ActionEventManager.getPayActionDataMap("", "", "wxQR")));
                }
            }

            @Override
            public void failed(int code, String message) {
                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendPayEvent("event_pay_order_supremecreate_request_end", "1", ActionEventManager.getEventRespData(code, message,
                        ActionEventManager.getPayActionDataMap("", "", "wxQR")));
            }
        });
    }

    /**
     * 创建二维码页面需要的数据
     */
    private Map<String, String> createQrCodeData(String link, String type, String orderid) {
        // Keys appLink, payType and orderId are what goToQRCodePage receives.
        Map<String, String> map = new HashMap<>();
        map.put("appLink", link);
        map.put("payType", type);
        map.put("orderId", orderid);
        return map;
    }

    /**
     * 获取支付宝或微信支付的请求参数
     *
     * @return
     */
    private Map<String, String> getOrderMap(String payType) {
        // server_id is always sent empty, and amount and app_order_id come from the pay cache set
        // up before pay() was called.
        Map<String, String> params = new HashMap<>();
        params.put("userid", SdkManager.getInstance().getLoginModel().getSndaId());
        params.put("game_id", SdkManager.getInstance().getConfig().getAppId());
        params.put("server_id", "");
        SDKParams params1 = PackUtils.getInstance().getSDKParams();
        params.put("package_type", params1.getString("gs_supreme_package_type", ""));
        params.put("amount", SdkManager.getInstance().getPayCachesModel().getPrice());
        params.put("pay_type", payType);
        params.put("app_order_id", SdkManager.getInstance().getPayCachesModel().getOrderId());
        // The GS_Channel_Pack_ID parameter takes priority; gs_supreme_channel_packId is used only
        // when the first is empty, and both missing give "".
        String channel_id = params1.getString("GS_Channel_Pack_ID", "");
        if (TextUtils.isEmpty(channel_id)) {
            channel_id = params1.getString("gs_supreme_channel_packId", "");
        }
        params.put("channel_package", channel_id);
        JSONObject object = new JSONObject();
        try {
            // check_real, ex_params, anothersno and notifyUrl are nested as one JSON string under
            // pay_params, not as top-level fields.
            object.put("check_real", 0);
            object.put("ex_params", SdkManager.getInstance().getPayCachesModel().getExtension());
            object.put("anothersno", SdkManager.getInstance().getPayCachesModel().getExtOrderId());
            object.put("notifyUrl", SdkManager.getInstance().getPayCachesModel().getNotifyUrl());
            SdkPayConfigModel model = SdkManager.getInstance().getPayCachesModel().getModel();
            // Unlike initPayTypeData, this tolerates a missing config, and then the operation
            // fields are simply omitted.
            if (model != null && model.data != null && model.data.payType != null && !model.data.payType.isEmpty()) {
                for (SdkPayConfigModel.DataDTO.PayTypeDTO dto : model.data.payType) {
                    // Stops at the first config entry whose platformId matches, for example 1011
                    // for payType "1011".
                    if (payType.equals(String.valueOf(dto.platformId))) {
                        object.put("payOperationInfo", dto.payOperationInfo);
                        object.put("preConsultId", dto.preConsultId);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // pay_params must be added before the hash, because the signature covers every entry
        // present when it is computed.
        params.put("pay_params", object.toString());
        // The hash is the MD5 of Utils.getSign over the sorted parameters; anything added to
        // params after this line would not be covered by it.
        params.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(params), "YOUR_HASH_SECRET_KEY")));
        // Logs every parameter, including the hash, at info level.
        Logger.showLogI("pay 参数:" + JSON.toJSONString(params));
        return params;
    }
}

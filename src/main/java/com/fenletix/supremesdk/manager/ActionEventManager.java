/*
 * Builds action events and hands them to the SDK's global callback as a JSON string under the
 * fixed code 4000. The public send methods fix the type to "base", "account" or "payment" and
 * delegate to two private builders, one taking a text message and one a map. The response-data and
 * payment-data helpers clear and refill shared static maps and return those maps themselves, so
 * each returned map is overwritten by the next call to the same helper. Login event names are
 * built from fixed patterns around a login type string.
 */
package com.fenletix.supremesdk.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ActionEventManager {

    /**
     * Shared envelope for every outgoing event, cleared and refilled on each send; it is
     * serialised before the send returns, so callers never receive it.
     */
    public static Map<String, Object> actionResultMap = new HashMap<>();
    /**
     * Returned directly by getEventRespData, so a later call clears the same map and changes what
     * any earlier caller still holds.
     */
    public static Map<String, Object> actionRespMap = new HashMap<>();
    /**
     * Returned directly by getPayActionDataMap and cleared on every call, like actionRespMap.
     */
    public static Map<String, Object> actionPayDataMap = new HashMap<>();

    /**
     * eventName:"事件名称",
     *         type:”base|account|payment”,
     *         status:”状态字段”,
     *         message:”自定义字典数据”
     * @param eventName
     * @param type
     * @param status
     * @param message
     */
    private static void sendActionEvent(String eventName,String type, String status, String message) {
        // Without a global callback the event is dropped before any shared map is touched.
        if (SdkManager.getInstance().getGlobalCallBack() == null) {
            return;
        }
        // The static maps are public and assignable, so they are recreated here if they have been
        // set to null.
        if (actionResultMap == null) {
            actionResultMap = new HashMap<>();
        }
        actionResultMap.clear();
        actionResultMap.put("message", message);
        // A null or empty type or event name becomes "", and a null or empty status becomes "0";
        // the message is stored as given.
        actionResultMap.put("type", TextUtils.isEmpty(type) ? "" : type);
        actionResultMap.put("status", TextUtils.isEmpty(status) ? "0" : status);
        actionResultMap.put("eventName", TextUtils.isEmpty(eventName) ? "" : eventName);
        // Example: sendBaseEvent("init", "", "ok") serialises message "ok", type "base", status
        // "0" and eventName "init".
        String sendStr = JSON.toJSONString(actionResultMap);
        SdkManager.getInstance().getGlobalCallBack().onResult(4000, sendStr);
    }

    /**
     * Same as the text variant, except that the message value is a map and is therefore nested as
     * a JSON object rather than a string.
     */
    private static void sendActionEvent(String eventName,String type, String status, Map<String,Object> data) {
        if (SdkManager.getInstance().getGlobalCallBack() == null) {
            return;
        }
        if (actionResultMap == null) {
            actionResultMap = new HashMap<>();
        }
        actionResultMap.clear();
        actionResultMap.put("message", data);
        actionResultMap.put("type", TextUtils.isEmpty(type) ? "" : type);
        actionResultMap.put("status", TextUtils.isEmpty(status) ? "0" : status);
        actionResultMap.put("eventName", TextUtils.isEmpty(eventName) ? "" : eventName);
        String sendStr = JSON.toJSONString(actionResultMap);
        SdkManager.getInstance().getGlobalCallBack().onResult(4000, sendStr);
    }

    /**
     * Reduces a string containing a "payType:" marker to a short pay type and returns "" for null,
     * empty or unmatched input.
     */
    private static String getPayType(String type) {
        String payType = "";
        if (TextUtils.isEmpty(type)) {
            return payType;
        }

        // The QR markers are tested first because "payType:wxQR" also contains "payType:wx"; for
        // example, "x,payType:wxQR" yields "wxQR", not "wx".
        if (type.contains("payType:wxQR")) {
            payType = "wxQR";
        } else if (type.contains("payType:zfbQR")) {
            payType = "zfbQR";
        } else if (type.contains("payType:wx")) {   //包含微信且不包含二维码标识，直接为微信
            payType = "wx";
        } else if (type.contains("payType:zfb")) {  //包含ZFB字样且不包含ZFBQR
            payType = "zfb";
        }
        return payType;
    }

    /**
     * 发送基本事件
     * @param eventName
     * @param status
     * @param message
     */
    public static void sendBaseEvent(String eventName,String status,String message) {
        sendActionEvent(eventName, "base", status, message);
    }

    public static void sendBaseEvent(String eventName,String status,Map<String,Object> data) {
        sendActionEvent(eventName, "base", status, data);
    }

    /**
     * 发送账号事件
     * @param eventName
     * @param status
     * @param message
     */
    public static void sendAccountEvent(String eventName,String status,String message) {
        sendActionEvent(eventName, "account", status, message);
    }

    public static void sendAccountEvent(String eventName,String status,Map<String,Object> data) {
        sendActionEvent(eventName, "account", status, data);
    }

    /**
     * 发送支付类事件
     * @param eventName
     * @param status
     * @param message
     */
    public static void sendPayEvent(String eventName,String status,String message) {
        sendActionEvent(eventName, "payment", status, message);
    }

    public static void sendPayEvent(String eventName,String status,Map<String,Object> data) {
        sendActionEvent(eventName, "payment", status, data);
    }

    /**
     * code
     * msg
     * data
     * @param code
     * @param msg
     * @return
     */
    public static Map<String,Object> getEventRespData(int code,String msg,Map<String,Object> data) {

        if (actionRespMap == null) {
            actionRespMap = new HashMap<>();
        }
        actionRespMap.clear();

        // Zero means "no code" and is sent as an empty string; any other value is sent as its
        // decimal text, so 1001 becomes "1001".
        if (code != 0) {
            actionRespMap.put("code", String.valueOf(code));
        } else {
            actionRespMap.put("code", "");
        }

        actionRespMap.put("msg", msg);
        // The data map is stored by reference inside the shared map.
        actionRespMap.put("data", data);

        return actionRespMap;
    }

    /**
     * The shorter overloads fill in defaults: code 0, message "" and a new empty data map.
     */
    public static Map<String,Object> getEventRespData(int code,String msg) {

        return getEventRespData(code, msg, new HashMap<>());
    }

    public static Map<String,Object> getEventRespData(String msg) {

        return getEventRespData(0, msg, new HashMap<>());
    }

    public static Map<String,Object> getEventRespData(int code) {

        return getEventRespData(code, "", new HashMap<>());
    }

    public static Map<String,Object> getEventRespData(Map<String,Object> data) {

        return getEventRespData(0, "", data);
    }

    public static Map<String,Object> getEventRespData() {

        return getEventRespData(0, "", new HashMap<>());
    }

    /**
     * Example: loginType "wx" gives "event_login_wx_type_choose_click"; Java string concatenation
     * turns a null type into the text "null".
     */
    public static String getLoginTypeChooseAction(String loginType) {
        return "event_login_" + loginType + "_type_choose_click";
    }

    public static String getLoginTypeCallThirdAction(String loginType) {
        return "event_login_" + loginType + "_auth_api_call";
    }

    public static String getLoginTypeThirdCallBackAction(String loginType) {
        return "event_login_" + loginType + "_auth_api_callback";
    }

    public static String getLoginTypeRequestStartAction(String loginType) {
        return "event_login_" + loginType + "_request_start";
    }

    public static String getLoginTypeRequestEndAction(String loginType) {
        return "event_login_" + loginType + "_request_end";
    }

    /**
     * 支付信息报文
     * param:包含sdk_order_id、order_id
     * @param payType
     * @return
     */
    public static Map<String,Object> getPayActionDataMap(String type,String payOrderId,String payType) {
        if (actionPayDataMap == null) {
            actionPayDataMap = new HashMap<>();
        }
        actionPayDataMap.clear();

        // getPayCachesModel() is dereferenced directly, so a pay model must already be cached;
        // sdk_order_id is always put, even when its value is null.
        String kOrderId = SdkManager.getInstance().getPayCachesModel().getOrderId();

        actionPayDataMap.put("sdk_order_id", kOrderId); //支付平台id
        // order_id and pay_type are added only when non-empty, so the map may carry nothing but
        // sdk_order_id.
        if (!TextUtils.isEmpty(payOrderId)) {
            actionPayDataMap.put("order_id", payOrderId); //自己的订单号

        }
        if (!TextUtils.isEmpty(payType)) {
            actionPayDataMap.put("pay_type", payType);
        }

        return actionPayDataMap;
    }
}

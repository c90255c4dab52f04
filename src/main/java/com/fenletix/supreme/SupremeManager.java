/*
 * Bridges SDK login, role and pay data into the analytics modules. putAnalyticsUserInfo and
 * putAnalyticsRoleInfo copy the current UT result and role params into UserModule and RoleModule,
 * reading whatever those hold at call time. purchaseAnalyticsEvent parses the game's JSON report
 * and picks a status and a status name. startPurchaseEvent then sends event 106, stamped with the
 * current time.
 */
package com.fenletix.supreme;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSUser;
import com.fenletix.client.android.analytics.GSAnalyticsEvent;
import com.fenletix.client.android.analytics.common.module.RoleModule;
import com.fenletix.client.android.analytics.common.module.UserModule;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the analytics user/role caches and sends the purchase event (106) for SupremeAnalytics.
 */
public class SupremeManager {

    /**
     * The instance is created eagerly when the class loads.
     */
    private static final SupremeManager instance = new SupremeManager();

    public static SupremeManager getInstance() {
        return instance;
    }

    /**
     * JSON object to a map of string values. Empty or unreadable input gives an empty map, never
     * null.
     */
    public Map<String, String> parserValue(String json) {
        Map<String, String> map = new HashMap<>();
        // Parse failures are swallowed, so a bad report still yields an empty map.
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null) {
                for (Map.Entry<String, Object> entry : object.entrySet()) {
                    // Every value becomes text, so nested objects keep their JSON form and null
                    // values become "null".
                    map.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        } catch (Exception ignore) {
        }
        return map;
    }

    public void putAnalyticsUserInfo() {
        UTResult ut = FENLETIX.getInstance().getUtResult();
        Map<String, String> user = new HashMap<>();
        user.put("user_id", ut.getUserId());
        user.put("platform_uid", ut.getSdkUserID());
        UserModule.getInstance().setUserInfo(user);
    }

    public void putAnalyticsRoleInfo() {
        RoleParams role = GSUser.getInstance().getRoleParams();
        Map<String, String> info = new HashMap<>();
        info.put("role_id", role.getRoleID());
        info.put("role_name", role.getRoleName());
        // server holds the numeric server id as text, while server_zone and realserver both carry
        // the server name.
        info.put("server", String.valueOf(role.getServerID()));
        info.put("server_zone", role.getServerName());
        info.put("realserver", role.getServerName());
        info.put("user_lev", role.getRoleLevel());
        RoleModule.getInstance().setRoleInfo(info);
    }

    /**
     * @param status 1 success, 2 start, 0 failure
     */
    public void startPurchaseEvent(int status, String statusName, String orderId, String productId, String price, String currencyCode) {
        Map<String, String> extra = new HashMap<>();
        // The $-prefixed keys are the extra fields sent with event 106; any of them is null when
        // the report lacks that field.
        extra.put("$order_id", orderId);
        extra.put("$product_id", productId);
        extra.put("$price", price);
        extra.put("$currency_code", currencyCode);
        extra.put("$pay_status", String.valueOf(status));
        // The event time is this call's wall-clock millis as text, and the last map is always
        // passed empty.
        GSAnalyticsEvent.getInstance().coreEvent("106", statusName, String.valueOf(System.currentTimeMillis()), extra, new HashMap<>());
    }

    /**
     * The game's own pay report: {status, orderId, productId, price, currencyCode}; status
     * defaults to 1.
     */
    public void purchaseAnalyticsEvent(String eventValue) {
        Map<String, String> map = parserValue(eventValue);
        int status = 1;
        try {
            // A missing or non-numeric status keeps the default 1, so "abc" or an absent status
            // counts as success.
            status = Integer.parseInt(map.get("status"));
        } catch (Exception ignore) {
        }
        // Any status other than 1 or 2, e.g. 0 or 5, gets the failure name, but the raw number is
        // still sent as $pay_status.
        String statusName = status == 1 ? "支付成功" : status == 2 ? "支付开始" : "支付失败";
        startPurchaseEvent(status, statusName, map.get("orderId"), map.get("productId"), map.get("price"), map.get("currencyCode"));
    }
}

// Stand-in backend: the SupremeSDK billing routes on payDomain (gaps/2 F.2 F12-F14): the pay types
// (GET, SHA-512 `signature` checked), order creation (multipart, MD5 `hash` checked) and the order
// query the QR page polls. Orders are kept in memory and stay unpaid unless a test calls markPaid.
package com.ralvotix.qita.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingRoutes {
    /** Secret of the pay-type `signature` (SdkManager.callPayWithConfig). */
    static final String PAY_SIGN_KEY = "YOUR_PAY_SIGN_KEY";
    /** Secret of the createOrder `hash` (PayPresenter / PaySingleManager getOrderMap). */
    static final String ORDER_HASH_KEY = "YOUR_HASH_SECRET_KEY";

    /** The pay types /get/paytype/v2 lists: 1011 Alipay app, 1010 WeChat app, 1015 Alipay QR, 1016 WeChat QR. */
    public static volatile String payTypes = "["
            + "{\"index\":1,\"platformId\":1011,\"platformName\":\"支付宝\",\"recommendFlag\":true,\"preConsultId\":\"\",\"payOperationInfo\":\"\",\"operationTip\":\"\"},"
            + "{\"index\":2,\"platformId\":1010,\"platformName\":\"微信支付\",\"recommendFlag\":false,\"preConsultId\":\"\",\"payOperationInfo\":\"\",\"operationTip\":\"\"},"
            + "{\"index\":3,\"platformId\":1015,\"platformName\":\"支付宝扫码\",\"recommendFlag\":false,\"preConsultId\":\"\",\"payOperationInfo\":\"\",\"operationTip\":\"\"},"
            + "{\"index\":4,\"platformId\":1016,\"platformName\":\"微信扫码\",\"recommendFlag\":false,\"preConsultId\":\"\",\"payOperationInfo\":\"\",\"operationTip\":\"\"}]";

    /** One order. */
    public static final class Order {
        public final String orderId;
        public final Map<String, String> params;
        public volatile boolean paid;

        Order(String orderId, Map<String, String> params) {
            this.orderId = orderId;
            this.params = params;
        }
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static volatile String lastOrderId;

    private BillingRoutes() {
    }

    /** Marks an order paid; the QR page's next query then reports it paid. */
    public static void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            o.paid = true;
            Backend.log("billing: order " + orderId + " marked paid");
        }
    }

    public static String lastOrderId() {
        return lastOrderId;
    }

    public static Order order(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    public static void install() {
        String pay = Backend.hostPath("ykSdk", "payDomain");
        Backend.route(pay + "/get/paytype/v2", call -> {
            if (!SignInRoutes.headerSignOk(call)) {
                return "{\"code\":-1,\"message\":\"请求签名错误\"}";
            }
            TreeMap<String, String> signed = new TreeMap<>(SignInRoutes.query(call));
            String signature = signed.remove("signature");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : signed.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            String expected = SignInRoutes.hex("SHA-512", sb + PAY_SIGN_KEY);
            if (!expected.equals(signature)) {
                Backend.log("billing: bad pay-type signature, expected " + expected);
                return "{\"code\":-1,\"message\":\"参数签名错误\"}";
            }
            return "{\"code\":0,\"message\":\"ok\",\"data\":{\"payType\":" + payTypes + "}}";
        });
        SignInRoutes.v1(pay + "/app/createOrder", ORDER_HASH_KEY, f -> {
            if (SignInRoutes.account(f.get("userid")) == null) {
                return "{\"code\":-1,\"message\":\"用户不存在\"}";
            }
            String type = String.valueOf(f.get("pay_type"));
            Order o = new Order("P" + (100000 + nextId.getAndIncrement()), f);
            orders.put(o.orderId, o);
            lastOrderId = o.orderId;
            Backend.log("billing: order " + o.orderId + " " + f.get("amount") + " yuan, pay_type " + type
                    + ", app_order_id " + f.get("app_order_id") + " (unpaid)");
            JSONObject data = new JSONObject(true);
            data.put("orderID", o.orderId);
            if ("1010".equals(type)) {
                data.put("appid", "stub-wx-appid");
                data.put("partnerid", "stub-partner");
                data.put("prepayid", "prepay-" + o.orderId);
                data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                data.put("timestamp", System.currentTimeMillis() / 1000);
                data.put("package", "Sign=WXPay");
                data.put("sign", SignInRoutes.hex("MD5", o.orderId + ORDER_HASH_KEY));
            } else if ("1011".equals(type)) {
                data.put("appLink", "stub-alipay-order-" + o.orderId);
            } else if ("1015".equals(type) || "1016".equals(type)) {
                data.put("appLink", "stub-pay-qr:" + o.orderId);
            } else {
                orders.remove(o.orderId);
                return "{\"code\":-1,\"message\":\"不支持的支付方式\"}";
            }
            JSONObject r = new JSONObject(true);
            r.put("code", 0);
            r.put("message", "ok");
            r.put("data", data);
            return r.toJSONString();
        });
        SignInRoutes.v1(pay + "/pay/queryOrderInfo", null, f -> {
            Order o = order(f.get("order_id"));
            if (o == null) {
                return "{\"code\":-1,\"message\":\"订单不存在\"}";
            }
            return "{\"code\":0,\"message\":\"ok\",\"data\":{\"Paystatus\":" + (o.paid ? 1 : 0) + "}}";
        });
    }
}

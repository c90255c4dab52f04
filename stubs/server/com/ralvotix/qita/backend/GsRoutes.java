// Stand-in backend: the SDK server of com.gs.sdk (gaps/1 F1, F2). POST GS_AUTH_URL checks the
// sign-in ticket ("T-<userId>", as SignInRoutes issues it) and answers the user with the
// anti-addiction part of the login data; POST GS_ORDER_URL creates an order (kept in memory)
// for a signed-in user. Paths follow src/main/assets/sdk_params.json.
package com.ralvotix.qita.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class GsRoutes {

    /** orderId → the order request as received. */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger nextOrder = new AtomicInteger(1);
    /** Test hook: while set, the auth check turns every ticket down with this message. */
    public static volatile String rejectAuth;

    private GsRoutes() {
    }

    public static void install() {
        Backend.route(path("GS_AUTH_URL", "/v2/login"), GsRoutes::auth);
        Backend.route(path("GS_ORDER_URL", "/v2/createOrder"), GsRoutes::createOrder);
    }

    /** {ticket, userAge, isAdult, realNameStatus, appId, channelId, deviceId} → the user. */
    private static String auth(Backend.Call call) {
        JSONObject body = JSON.parseObject(call.body);
        String ticket = body.getString("ticket");
        if (rejectAuth != null) {
            return Backend.fail(1001, rejectAuth);
        }
        if (ticket == null || !ticket.startsWith("T-") || ticket.length() == 2) {
            return Backend.fail(1001, "登录凭证无效");
        }
        String userId = ticket.substring(2);
        Integer age = AntiRoutes.age(userId); // the real-name check's record wins over the client's word
        boolean adult = age != null ? age >= 18 : "1".equals(body.getString("isAdult"));
        JSONObject data = new JSONObject(true);
        data.put("userId", userId);
        data.put("sdkUserId", userId);
        data.put("token", "ut-" + UUID.randomUUID());
        data.put("userAge", age != null ? age : body.getIntValue("userAge"));
        data.put("isAdult", adult ? 1 : 0);
        data.put("realNameStatus", body.getString("realNameStatus"));
        JSONObject extension = new JSONObject();
        extension.put("antiAddiction", JSON.parseObject(AntiRoutes.loginAnti(adult)));
        data.put("extension", extension);
        Backend.log("gs auth: ticket " + ticket + " -> user " + userId);
        return Backend.ok(data);
    }

    /** The PayParams fields plus userId, appId, channelId → {"orderId"}. */
    private static String createOrder(Backend.Call call) {
        JSONObject body = JSON.parseObject(call.body);
        if (body.getString("userId") == null || body.getString("userId").isEmpty()) {
            return Backend.fail(1002, "用户未登录");
        }
        if (body.getIntValue("price") <= 0) {
            return Backend.fail(1003, "价格无效");
        }
        String orderId = "GS" + (100000 + nextOrder.getAndIncrement());
        orders.put(orderId, body);
        Backend.log("gs order: " + orderId + " for user " + body.getString("userId") + ", product "
                + body.getString("productId") + ", " + body.getIntValue("price") + " fen");
        JSONObject data = new JSONObject();
        data.put("orderId", orderId);
        return Backend.ok(data);
    }

    /** Path of that URL key of sdk_params.json, else of GS_SERVER_URL + suffix (as FENLETIX does). */
    private static String path(String key, String suffix) {
        try {
            JSONObject params = Backend.sdkParams();
            String url = params.getString(key);
            if (url == null) {
                url = params.getString("GS_SERVER_URL").replaceAll("/+$", "") + suffix;
            }
            return new URI(url).getPath();
        } catch (Exception e) {
            Backend.log("gs routes: no " + key + " in sdk_params.json (" + e + ")");
            return suffix;
        }
    }
}

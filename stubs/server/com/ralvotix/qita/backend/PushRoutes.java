// Stand-in backend: the push token report (PushHttpHelper.requestPost). Checks the MD5 sign the
// client computes and keeps the last token bound to each user id.
package com.ralvotix.qita.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRoutes {

    /** user_id → token, as last bound. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Every field the client signs, in its sort order; a field it left out (null) was signed as "null". */
    private static final String[] SIGNED = {"app_id", "bundle_id", "channel_id", "device_id", "platform", "s_oneid", "token", "user_id"};

    private PushRoutes() {
    }

    public static void install() {
        Backend.route("/api/v1/report", call -> {
            JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
            StringBuilder sb = new StringBuilder();
            for (String key : SIGNED) {
                JsonElement v = body.get(key);
                sb.append(key).append('=').append(v == null ? "null" : v.getAsString());
            }
            sb.append(Backend.appKey());
            String sign = md5(sb.toString());
            if (!body.has("sign") || !sign.equals(body.get("sign").getAsString())) {
                Backend.log("push report: bad sign, expected " + sign);
                return "{\"code\":1,\"msg\":\"sign error\"}";
            }
            String userId = body.get("user_id").getAsString();
            String token = body.get("token").getAsString();
            tokens.put(userId, token);
            Backend.log("push report: bound token " + token + " to user " + userId);
            return "{\"code\":0}";
        });
    }
    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}

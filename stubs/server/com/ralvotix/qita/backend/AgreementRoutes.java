// Stand-in backend: the agreement version check (agreement HttpUtils.requestService). Checks the
// MD5 sign the client computes and answers the current server version with the four links.
package com.ralvotix.qita.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class AgreementRoutes {

    /** Same as privacy_version in assets/agreement.json, so nothing is new until a test raises it. */
    private static volatile String serverVersion = "1.0";

    private AgreementRoutes() {
    }

    /** Sets the version the next check answers; one other than the accepted one asks for consent again. */
    public static void setServerVersion(String version) {
        serverVersion = version;
    }

    public static void install() {
        Backend.route("/privacy/agreement", call -> {
            JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
            String sign = md5("appid=" + field(body, "appid") + "channel=" + field(body, "channel") + Backend.appKey());
            if (!sign.equals(field(body, "sign"))) {
                Backend.log("agreement: bad sign, expected " + sign);
                return "{\"code\":1,\"msg\":\"sign error\"}";
            }
            JsonArray links = new JsonArray();
            String[][] agreements = {{"user_url", "用户协议", "user"}, {"privacy_url", "隐私政策", "privacy"},
                    {"child_url", "儿童个人信息保护政策", "child"}, {"third_url", "第三方信息共享清单", "third"}};
            for (String[] a : agreements) {
                JsonObject link = new JsonObject();
                link.addProperty("id", a[0]);
                link.addProperty("name", a[1]);
                link.addProperty("url", "http://127.0.0.1:" + Backend.PORT + "/agreement/" + a[2]);
                links.add(link);
            }
            JsonObject data = new JsonObject();
            data.addProperty("server_version", serverVersion);
            data.addProperty("privacy_version", serverVersion);
            data.addProperty("privacy_area", "zh");
            data.add("privacy_agreement", links);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", data);
            return answer.toString();
        });
    }

    /** A field's text; one the client left out (null) was signed as "null". */
    static String field(JsonObject body, String key) {
        JsonElement v = body.get(key);
        return v == null || v.isJsonNull() ? "null" : v.getAsString();
    }
    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}

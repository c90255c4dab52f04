// Stand-in backend: the core's calls (com.fenletix.core): OneID (OneIdHelper, checks its SHA-512
// sign), the pre-privacy event 111 (OneIdPreInit) and the client IP (LocationUtils). Paths follow
// the hosts of src/main/assets/sdk_params.json.
package com.ralvotix.qita.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CoreRoutes {

    /** OneIdHelper.ONEID_SECRET, the placeholder the client signs with. */
    private static final String ONEID_SECRET = "ONEID_SECRET_PLACEHOLDER";

    /** c_oneid → s_oneid handed out. */
    public static final Map<String, String> soneIds = new ConcurrentHashMap<>();
    /** The next N OneID requests are answered {"code":1}: the client asks again 5 to 10 s later. */
    public static final AtomicInteger refuseNext = new AtomicInteger();
    /** Every event 111 received (JSON text of the object). */
    public static final List<String> preEvents = new CopyOnWriteArrayList<>();

    private CoreRoutes() {
    }

    public static void install() {
        String fenleTix = Backend.hostPath("fenleTix", "domain");
        Backend.route(fenleTix + "/dvfp/oneid", call -> {
            if (refuseNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                return "{\"code\":1,\"msg\":\"refused\"}";
            }
            JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
            StringBuilder sb = new StringBuilder();
            for (String key : new TreeSet<>(body.keySet())) {
                if (!key.equals("sign")) {
                    sb.append(key).append('=').append(body.get(key).getAsString());
                }
            }
            String sign = hex("SHA-512", sb.append(ONEID_SECRET).toString());
            if (!body.has("sign") || !sign.equals(body.get("sign").getAsString())) {
                Backend.log("oneid: bad sign, expected " + sign);
                return "{\"code\":1,\"msg\":\"sign error\"}";
            }
            String coneid = body.get("c_oneid").getAsString();
            String soneid = soneIds.computeIfAbsent(coneid, c -> "S" + hex("MD5", "soneid:" + c));
            Backend.log("oneid: c_oneid " + coneid + " -> s_oneid " + soneid);
            return "{\"code\":0,\"data\":{\"s_oneid\":\"" + soneid + "\"}}";
        });
        // The pre-event shares the analytics ingest URL ({coreDomain}/android/{appId}); the answer
        // is the ingest's.
        Backend.route(Backend.hostPath("analyticsTalking", "coreDomain") + "/android/", call -> {
            for (JsonElement e : JsonParser.parseString(call.body).getAsJsonArray()) {
                JsonElement id = e.getAsJsonObject().get("$event_id");
                if (id != null && "111".equals(id.getAsString())) {
                    preEvents.add(e.toString());
                    Backend.log("event 111 from c_oneid " + e.getAsJsonObject().get("c_oneid"));
                }
            }
            return "{\"result\":0}";
        });
        Backend.route(fenleTix + "/dvfp/clientip", call -> "{\"ip\":\"127.0.0.1\"}");
    }
    private static String hex(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + (d.length * 2) + "x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

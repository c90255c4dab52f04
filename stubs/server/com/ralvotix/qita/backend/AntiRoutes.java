// Stand-in backend: the anti-addiction heartbeat (AntiHeartbeat.heartbeat). Checks the MD5 sign the
// client computes and answers pass/status from the user's age and the play time left, in memory.
// Also the antiAddiction part of the login data (GsRoutes' auth answer), from the same ages.
package com.ralvotix.qita.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AntiRoutes {

    /** Play time one heartbeat counts for: the client beats every 10 s. */
    private static final long BEAT_SECONDS = 10;
    /** Play time a minor has unless a test sets another. */
    public static final long MINOR_SECONDS = 60 * 60;

    private static final Map<String, Integer> ages = new ConcurrentHashMap<>();
    private static final Map<String, Long> secondsLeft = new ConcurrentHashMap<>();
    private static final Set<String> warned = ConcurrentHashMap.newKeySet();

    private AntiRoutes() {
    }

    /** When 1..5, a minor's login is refused (pass=false) with this strategy_limit; 0 lets minors in. */
    public static volatile int minorStrategyLimit;

    /** A user without an age counts as adult: always passes with status 0. */
    public static void setUserAge(String uid, int age) {
        ages.put(uid, age);
    }

    /** The age the real-name check recorded, or null. */
    public static Integer age(String uid) {
        return uid == null ? null : ages.get(uid);
    }

    /** The antiAddiction part of the login data (extension.antiAddiction). */
    public static String loginAnti(boolean adult) {
        boolean pass = adult || minorStrategyLimit == 0;
        return "{\"pass\":" + pass + ",\"adult\":" + adult + ",\"strategy_limit\":" + (pass ? 0 : minorStrategyLimit) + "}";
    }

    /** Play time left for a minor; 0 or less answers pass=false. */
    public static void setSecondsLeft(String uid, long seconds) {
        secondsLeft.put(uid, seconds);
        warned.remove(uid);
    }

    public static void install() {
        Backend.route("/wapi/v1/aas/heartbeat", call -> {
            JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
            String uid = AgreementRoutes.field(body, "uid");
            String sign = AgreementRoutes.md5("app_id=" + AgreementRoutes.field(body, "app_id")
                    + "channel_id=" + AgreementRoutes.field(body, "channel_id") + "uid=" + uid + Backend.appKey());
            if (!sign.equals(AgreementRoutes.field(body, "sign"))) {
                Backend.log("heartbeat: bad sign, expected " + sign);
                return "{\"code\":401,\"msg\":\"sign error\"}";
            }
            boolean pass = true;
            int status = 0;
            Integer age = ages.get(uid);
            if (age != null && age < 18) {
                long left = secondsLeft.getOrDefault(uid, MINOR_SECONDS);
                if (left <= 0) {
                    pass = false;
                } else {
                    left = Math.max(0, left - BEAT_SECONDS);
                    secondsLeft.put(uid, left);
                    if (left == 0) {
                        status = 2; // time is up
                    } else if (left <= 30 * 60 && warned.add(uid)) {
                        status = 1; // 30 minutes or less left, told once
                    }
                }
                Backend.log("heartbeat: " + uid + " age " + age + ", " + left + " s left");
            }
            return "{\"code\":200,\"data\":{\"pass\":" + pass + ",\"status\":" + status + "}}";
        });
    }
}

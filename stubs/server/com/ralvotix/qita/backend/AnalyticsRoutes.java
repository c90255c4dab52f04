// Stand-in backend: the analytics ingest (GSEventNet uploads): POST {host}/android/{appId} on the
// analyticsTalking hosts of src/main/assets/sdk_params.json (coreDomain, noncoreDomain and their
// Parked backups). Keeps each accepted batch and answers {"result":0}; a test can make it refuse
// or fail the next batches. Event 111 (OneIdPreInit, same URL) also goes to CoreRoutes.preEvents.
package com.ralvotix.qita.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AnalyticsRoutes {

    /** One accepted upload: the path it was posted to and its events (JSON objects). */
    public static final class Batch {
        public final String path;
        public final JsonArray events;

        Batch(String path, JsonArray events) {
            this.path = path;
            this.events = events;
        }
    }

    /** Every accepted batch, in arrival order. */
    public static final List<Batch> batches = new CopyOnWriteArrayList<>();
    /** The next N batches are answered {"result":1}: the client keeps them and sends them again. */
    public static final AtomicInteger refuseNext = new AtomicInteger();
    /** The next N requests get HTTP 500: the client tries twice more, the last time on the Parked host. */
    public static final AtomicInteger failNext = new AtomicInteger();

    private AnalyticsRoutes() {
    }

    public static void install() {
        for (String key : new String[]{"coreDomain", "noncoreDomain", "coreDomainParked", "noncoreDomainParked"}) {
            Backend.route(Backend.hostPath("analyticsTalking", key) + "/android/", AnalyticsRoutes::ingest);
        }
    }

    private static String ingest(Backend.Call call) {
        if (failNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            throw new IllegalStateException("analytics: failing this batch on request");
        }
        if (refuseNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            Backend.log("analytics: refusing batch to " + call.path);
            return "{\"result\":1,\"msg\":\"refused\"}";
        }
        JsonArray events = JsonParser.parseString(call.body).getAsJsonArray();
        StringBuilder ids = new StringBuilder();
        for (JsonElement e : events) {
            JsonElement id = e.getAsJsonObject().get("$event_id");
            ids.append(' ').append(id == null ? "?" : id.getAsString());
            if (id != null && "111".equals(id.getAsString())) {
                CoreRoutes.preEvents.add(e.toString());
            }
        }
        batches.add(new Batch(call.path, events));
        Backend.log("analytics: batch of " + events.size() + " to " + call.path + ", event ids:" + ids);
        return "{\"result\":0}";
    }
}

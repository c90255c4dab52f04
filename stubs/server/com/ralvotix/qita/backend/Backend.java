// Stand-in backend (outside server, not available): one HTTP server on 127.0.0.1 with in-memory
// state, serving the paths the app calls. sdk_params.json points every host at it. It prints
// what it receives and what it answers.
package com.ralvotix.qita.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
    /** The port that src/main/assets/sdk_params.json names. */
    public static final int PORT = 18765;

    /** One handled request. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Call(HttpExchange ex, String body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.query = ex.getRequestURI().getRawQuery();
            this.headers = ex.getRequestHeaders();
            this.body = body;
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    /** Answers one path; returns the response body (JSON). */
    public interface Route {
        String answer(Call call) throws Exception;
    }

    private static HttpServer server;
    private static final Map<String, Route> routes = new LinkedHashMap<>();
    private static final List<Call> received = Collections.synchronizedList(new ArrayList<Call>());

    private Backend() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", Backend::handle);
        PushRoutes.install();
        AgreementRoutes.install();
        AntiRoutes.install();
        CoreRoutes.install();
        AnalyticsRoutes.install();
        SignInRoutes.install();
        BillingRoutes.install();
        GsRoutes.install();
        server.start();
        System.out.println("backend: listening on http://127.0.0.1:" + PORT);
    }

    /** Adds or replaces the route for a path (exact match, else the longest prefix ending in '/'). */
    public static synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    public static List<Call> received() {
        return received;
    }

    public static List<Call> received(String path) {
        List<Call> out = new ArrayList<>();
        synchronized (received) {
            for (Call c : received) {
                if (c.path.equals(path)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    public static void log(String line) {
        System.out.println("backend: " + line);
    }

    /** src/main/assets/sdk_params.json, the settings the app reads. */
    public static com.alibaba.fastjson.JSONObject sdkParams() throws IOException {
        return com.alibaba.fastjson.JSON.parseObject(new String(
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/sdk_params.json")),
                StandardCharsets.UTF_8));
    }

    /** GS_APPKEY of sdk_params.json: the key the client signs and encrypts with. */
    public static String appKey() throws IOException {
        String key = sdkParams().getString("GS_APPKEY");
        return key == null ? "" : key;
    }

    /** The path part (no trailing '/') of mainBody.services.<service>.<key>, "" when unset. */
    public static String hostPath(String service, String key) {
        try {
            Object mainBody = sdkParams().get("mainBody");
            com.alibaba.fastjson.JSONObject main = mainBody instanceof com.alibaba.fastjson.JSONObject
                    ? (com.alibaba.fastjson.JSONObject) mainBody : com.alibaba.fastjson.JSON.parseObject(String.valueOf(mainBody));
            String url = main.getJSONObject("services").getJSONObject(service).getString(key);
            String p = url == null ? null : new java.net.URI(url).getPath();
            return p == null ? "" : p.replaceAll("/+$", "");
        } catch (Exception e) {
            log("no " + service + "." + key + " in sdk_params.json (" + e + ")");
            return "";
        }
    }

    /** {"code":0,"msg":"ok","data":data} */
    public static String ok(Object data) {
        com.alibaba.fastjson.JSONObject r = new com.alibaba.fastjson.JSONObject(true);
        r.put("code", 0);
        r.put("msg", "ok");
        r.put("data", data);
        return r.toJSONString();
    }

    /** {"code":code,"msg":msg} */
    public static String fail(int code, String msg) {
        com.alibaba.fastjson.JSONObject r = new com.alibaba.fastjson.JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        return r.toJSONString();
    }

    private static synchronized Route find(String path) {
        Route r = routes.get(path);
        String best = null;
        if (r == null) {
            for (String p : routes.keySet()) {
                if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            r = best == null ? null : routes.get(best);
        }
        return r;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body = read(ex.getRequestBody());
        Call call = new Call(ex, body);
        received.add(call);
        log("<- " + call.method + " " + call.path + (call.query == null ? "" : "?" + call.query)
                + (body.isEmpty() ? "" : " " + body));
        Route route = find(call.path);
        int status = 200;
        String answer;
        if (route == null) {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"no such path\"}";
        } else {
            try {
                answer = route.answer(call);
            } catch (Exception e) {
                status = 500;
                answer = "{\"code\":500,\"msg\":\"" + e + "\"}";
            }
        }
        log("-> " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }
}

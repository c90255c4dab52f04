/*
 * Checks SDK startup and the call dispatcher under Robolectric, with tests run in name order so
 * that the one init done in test a holds for the rest. A listener registered in test a writes each
 * callback into seen as "wrapper method code" and into onMain as whether it ran on the main
 * looper; later tests only clear and reread these lists. Covered here: plugins start once after
 * the agreement, channel info mirrors the bundled sdk_params.json, the dispatcher's choice of
 * overload and wrapper, how raw result codes coming from worker threads become answer codes, and
 * PluginFactory's XML lookups.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.PluginFactory;
import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** SDK start: init, the dispatcher's rules, the processors, the plugin XMLs. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkStartTest {

    /** "wrapper method code" of each callback, and whether each came on the main thread. */
    static final List<String> seen = new ArrayList<>();
    /**
     * Filled in step with seen, so index i of both lists describes the same callback.
     */
    static final List<Boolean> onMain = new ArrayList<>();

    /**
     * Starts the local backend once; test a checks the requests it receives.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Registered once, in test a. Tests c and d rely on it still being attached and only clear the
     * lists. Each result must parse as JSON for its code to be read.
     */
    private static void listen() {
        FENLETIX.getInstance().addGSListener((wrapper, method, result) -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            seen.add(wrapper + " " + method + " " + JSON.parseObject(result).get("code"));
        });
    }

    /**
     * Counts the log entries for the tag whose message contains text, one per entry, however many
     * times text appears in it.
     */
    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a_initAfterTheAgreementStartsEveryPluginOnceAndReplays18() throws Exception {
        Activity activity = Host.launch();
        Host.init();
        // Before the agreement is accepted, init produces no callback at all.
        assertEquals(List.of(), Host.callbacks("platform", "init"));
        Play.find(activity, "btn_accept").performClick();
        Host.idle(1500);
        assertEquals(List.of("{\"code\":0,\"msg\":\"成功\",\"data\":\"Initial Success\"}"),
                Host.callbacks("platform", "init"));
        assertEquals(1, count("GSSDK", "fenletix init finish"));
        assertEquals(0, count("GSSDK", "组件初始化失败"));
        // Exactly one request reached the backend's initialization path, so plugin start-up called
        // it only once.
        assertEquals(1, Backend.received("/authen/v2/initialization").size());

        // The listener is added after the first init, so seen holds only what the second Host.init
        // replays. That replay matches the code-18 row of test d: the init answer plus two
        // follow-on asynchronous calls.
        listen();
        Host.init();
        Host.idle(500);
        // The analytics plugin answers init 0 by asking with empty params (the 0-arg overloads).
        assertEquals(List.of("platform init 0", "tool getDeviceInfoAsync 0", "analytics getTrackingInfoAsync 0"), seen);
        assertEquals(List.of(true, true, true), onMain);
        // The agreement accepted again (re-opened) must not start the plugins again either.
        FENLETIX.getInstance().onSuccessListenerResult(29, "method_agreement", "");
        Host.idle(300);
        assertEquals(1, count("GSSDK", "fenletix init finish"));
        assertEquals(1, Backend.received("/authen/v2/initialization").size());
    }

    @Test
    public void b_channelInfoComesFromSdkParams() throws Exception {
        JSONObject params;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("sdk_params.json")) {
            params = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject channel = JSON.parseObject((String) Host.call("tool", "getChannelInfo", "{}"));
        assertEquals(params.getString("GS_APPID"), channel.getString("appId"));
        assertEquals(params.getString("GS_APPKEY"), channel.getString("appKey"));
        assertEquals(params.getString("GS_Channel"), channel.getString("channelId"));
        // The channel name is a fixed value, unlike the three fields above, which are taken from
        // the asset.
        assertEquals("supreme", channel.getString("channel"));
    }

    /**
     * Registered under the same wrapper name in test c to show which class answers; OldProbe alone
     * has only.
     */
    public static class OldProbe {
        public String echo() {
            return "old";
        }

        public String only(HashMap<String, String> p) {
            return "old " + p;
        }
    }

    public static class NewProbe {
        public String echo() {
            return "new";
        }

        /**
         * Copying into a TreeMap sorts the keys, so the printed map has a stable order: m before
         * n.
         */
        public String echo(HashMap<String, String> p) {
            return "new " + new TreeMap<>(p);
        }
    }

    @Test
    public void c_dispatcherPicksOverloadLaterWrapperFirstAndAnswersUnknown() throws Exception {
        FENLETIX sdk = FENLETIX.getInstance();
        sdk.addWrapper("probe", OldProbe.class.getName());
        sdk.addWrapper("probe", NewProbe.class.getName());
        sdk.addWrapper("probe", OldProbe.class.getName());
        // With Old, New, Old added, echo is still answered by NewProbe, so adding OldProbe again
        // does not move it ahead. An empty "{}" picks the no-argument echo.
        assertEquals("new", Host.call("probe", "echo", "{}"));
        // Top-level params become map entries, and the nested object stays a JSON string
        // ({"a":1}).
        assertEquals("new {m={\"a\":1}, n=1}", Host.call("probe", "echo", "{\"n\":1,\"m\":{\"a\":1}}"));
        // only exists in OldProbe alone, so dispatch reaches it even though NewProbe answers first
        // for echo.
        assertEquals("old {}", Host.call("probe", "only", "{}"));

        seen.clear();
        // An unknown method and an unknown wrapper both return null, and each sends one callback
        // with code 1001.
        assertNull(Host.call("platform", "noSuchMethod", "{}"));
        assertNull(Host.call("nowrapper", "x", "{}"));
        assertEquals(List.of("platform noSuchMethod 1001", "nowrapper x 1001"), seen);
    }

    @Test
    public void d_processorsTranslateCodesOnTheMainThread() throws Exception {
        // Each row holds the raw method, the raw code, and the expected callbacks joined by ", ",
        // where "" means none. For example, login 111 gives 1200, while login 42 passes through as
        // 42.
        String[][] table = {
                {"method_init", "18", "platform init 0, tool getDeviceInfoAsync 0, analytics getTrackingInfoAsync 0"}, {"method_init", "1911", "platform init 1100"},
                {"method_init", "9999", "platform init 1001"}, {"method_init", "19", "platform init 1101"},
                {"method_login", "0", "platform login 0"}, {"method_login", "111", "platform login 1200"},
                {"method_login", "1", "platform login 1201"}, {"method_login", "42", "platform login 42"},
                {"method_logout", "4", "platform logout 0"}, {"method_logout", "511", "platform logout 1300"},
                {"method_logout", "5", "platform logout 1301"},
                {"method_exit", "8", "platform exitApp 0"}, {"method_exit", "911", "platform exitApp 1400"},
                {"method_exit", "9", "platform exitApp 1401"},
                {"method_bind", "25", "platform bindAccount 0"}, {"method_unbind", "27", "platform bindAccount 0"},
                {"method_bind", "2611", "platform bindAccount 1500"}, {"method_unbind", "2811", "platform bindAccount 1502"},
                {"method_bind", "26", "platform bindAccount 1501"}, {"method_unbind", "28", "platform bindAccount 1503"},
                {"method_switch", "6", "platform switchAccount 0"}, {"method_switch", "711", "platform switchAccount 1600"},
                {"method_switch", "7", "platform switchAccount 1601"},
                {"method_agreement", "29", "agreement openAgreement 0"},
                {"method_agreement", "9999", "agreement openAgreement 1700"},
                {"method_pay", "2", "platform pay 0"}, {"method_pay", "311", "platform pay 1800"},
                {"method_pay", "10001", "platform pay 1002"}, {"method_pay", "3", "platform pay 1801"},
                {"method_query_product_details", "2048", "platform queryProductDetails 0"},
                {"method_query_product_details", "1", "platform queryProductDetails 1802"},
                {"method_permission", "32", "permission request 1900"}, {"method_permission", "31", "permission request 0"},
                {"method_open_server", "47", "areaserver areaIDList 0"},
                {"method_open_server", "50", "areaserver serverList 2001"},
                {"method_open_server", "55", "areaserver lastServerInfo 0"}, {"method_open_server", "9999", ""},
                {"method_get_info", "64", "platform getInfo 1000"},
                {"method_push", "71", "push registerApns 2300"}, {"method_push", "68", "push notificationClickResult 0"},
                {"method_push", "80", "push isNotificationEnabled 0"}, {"method_push", "1", ""},
                {"method_evaluate", "72", "platform showEvaluate 0"}, {"method_evaluate", "73", "platform showEvaluate 2200"},
                {"platform:accountInfo", "14", "platform getAccountInfo 0"},
                {"method_peramble_code", "42", "platform genCitationCode 1000"},
                {"platform:accountInfo", "1", "platform getAccountInfo 2100"},
                {"method_share", "12", "share share 0"}, {"method_share", "1313", "share share 2501"},
                {"method_share", "9999", "share share 2502"},
                {"method_registerscreenshot", "74", "tool registerScreenShot 0"},
                {"method_screenshot", "75", "tool screenShots 2400"},
                {"method_tools", "77", "tool getClientIPInfo 2600"}, {"method_tools", "78", "tool savePicToAlbum 0"},
                {"method_web", "63", "web openWebView 0"}, {"method_auth_user", "0", ""},
        };
        // Drains callbacks still pending from earlier tests before onMain is cleared.
        Host.idle(500);
        onMain.clear();
        for (String[] row : table) {
            seen.clear();
            int code = Integer.parseInt(row[1]);
            // SDK results arrive from worker threads too.
            Thread t = new Thread(() -> FENLETIX.getInstance().onFaile(code, row[0], "r"));
            t.start();
            t.join();
            // join waits for the worker to finish; idle(0) then runs the work it posted to the
            // main looper, so the callbacks are in seen before the assert.
            Host.idle(0);
            assertEquals(row[0] + " " + code, row[2], String.join(", ", seen));
        }
        // Every callback from every row arrived on the main looper, even though each code came
        // from a worker thread.
        assertTrue(onMain.stream().allMatch(b -> b));
    }

    @Test
    public void e_pluginFactoryReadsTheXmls() {
        PluginFactory factory = PluginFactory.getInstance();
        assertEquals("com.fenletix.supreme.SupremeUser", factory.getPluginName(1));
        assertEquals("com.fenletix.supreme.SupremeAnalytics", factory.getPluginName(5));
        assertEquals("com.fenletix.agreement.AgreementCommponent", factory.getPluginName(13));
        // No plugin is configured for id 6, so the lookup gives null.
        assertNull(factory.getPluginName(6));
        // Copying into a TreeMap sorts the keys so the printed string does not depend on the map's
        // iteration order.
        Map<String, String> apps = new TreeMap<>(factory.getApplicationProxy());
        assertEquals("{agreement=com.fenletix.agreement.AgreementApplication, supremetool="
                + "com.fenletix.tool.SupremeAnalyticsToolsApplication, tools=com.fenletix.tools.ToolsApplication}",
                apps.toString());
    }
}

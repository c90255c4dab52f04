/*
 * Checks analytics events, device info and the OneID end to end against the local backend. Tests
 * run in name order and share the static activity set by a_ and the events already uploaded, so
 * the b_ tests read state left by a_'s login and pay. Uploaded batches are read from
 * AnalyticsRoutes and pending events from the SDK's SQLite table. waitFor polls with idle time
 * until the upload loop's effect appears.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.module.RoleModule;
import com.fenletix.client.android.analytics.common.module.UserModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvotix.qita.backend.AnalyticsRoutes;
import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.CoreRoutes;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Analytics events, the device environment and the OneID, from the start. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsTest {
    /**
     * The role JSON with the level left as %s, so each test can make a levelUp with its own level.
     */
    private static final String ROLE = "{\"serverId\":1,\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":\"%s\",\"createTime\":1700000000}";
    private static Activity activity;

    interface Check {
        boolean ok() throws Exception;
    }

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * t counts idle time in 100 ms steps and the check runs before each step. With ms=200, checks
     * run at 0, 100, 200 and 300, and the fourth failure fails the test after 300 ms of idle.
     */
    static void waitFor(String what, long ms, Check check) throws Exception {
        for (long t = 0; !check.ok(); t += 100) {
            if (t > ms) {
                fail("timed out waiting for " + what);
            }
            Host.idle(100);
        }
    }

    static void steps(String... lines) throws Exception {
        for (String line : lines) {
            Play.step(activity, line);
            // idle(0) runs the tasks each step posted before the next step starts.
            Host.idle(0);
        }
    }

    /** Every uploaded event the backend accepted, by $event_id. */
    static Map<String, JsonObject> uploaded() {
        // A later upload of the same $event_id replaces an earlier one, so each id keeps only its
        // last event. An event with no id is stored under "?".
        Map<String, JsonObject> out = new HashMap<>();
        for (AnalyticsRoutes.Batch b : AnalyticsRoutes.batches) {
            for (JsonElement e : b.events) {
                JsonElement id = e.getAsJsonObject().get("$event_id");
                out.put(id == null ? "?" : id.getAsString(), e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The events still stored in supreme_analytics.db's core table. */
    static List<String> storedCoreEvents() {
        String path = GSEventManager.getContext().getDatabasePath("supreme_analytics.db").getPath();
        List<String> out = new ArrayList<>();
        // The database is opened read-only on every call, so polling never holds it open between
        // checks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT event FROM com_fenletix_client_android_analytics_task_bean_EventCoreBean", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return out;
    }

    @Test
    public void a_initLoginRolesAndPayAreUploadedAndDeleted() throws Exception {
        activity = Host.launch();
        Host.init();
        // Accepts the agreement, then logs in with one click and real-name details before roles
        // and pay are sent.
        steps("tap btn_accept", "wait 1500", "call platform login {}", "wait 1000",
                "tap supreme_all_privacy_checkbox", "tap supreme_shanyan_login_button", "wait 1500",
                "type supreme_real_name_name_edittext 张三", "type supreme_real_name_id_edittext 110101199001011234",
                "tap supreme_real_name_login_button", "wait 1500");
        Host.call("platform", "createRole", String.format(ROLE, "1"));
        Host.call("platform", "enterGame", String.format(ROLE, "1"));
        Host.call("platform", "levelUp", String.format(ROLE, "2"));
        Host.call("platform", "pay", "{\"price\":6,\"productId\":\"p1\",\"productName\":\"Gems\",\"currencyCode\":\"CNY\"}");
        steps("wait 1000", "tap supreme_pay_last_button");
        // Waits up to 20 s until events 100 and 102 to 106 have all been uploaded.
        waitFor("events 100-106", 20000, () -> uploaded().keySet().containsAll(
                Arrays.asList("100", "102", "103", "104", "105", "106")));
        Map<String, JsonObject> up = uploaded();
        assertEquals("10000001", up.get("102").get("$user_id").getAsString());
        assertEquals("r1", up.get("103").get("$role_id").getAsString());
        assertEquals("2", up.get("105").get("$user_lev").getAsString());
        assertEquals("0", up.get("106").get("$pay_status").getAsString());
        assertEquals("p1", up.get("106").get("$product_id").getAsString());
        // Uploaded events are deleted from the core table, which then empties.
        waitFor("the uploaded events to be deleted", 3000, () -> storedCoreEvents().isEmpty());
    }

    @Test
    public void b_deviceInfoAndAsyncAnswers() throws Exception {
        JsonObject info = JsonParser.parseString((String) Host.call("tool", "getDeviceInfo", "{}")).getAsJsonObject();
        assertEquals("false", info.get("isEmulator").getAsString());
        // The model and network type are those of the Robolectric device, with Wi-Fi set up by
        // Host.launch.
        assertEquals("robolectric", info.get("deviceModel").getAsString());
        assertEquals("WIFI", info.get("net_type").getAsString());
        // The soneid must be the one the backend issued for this coneid.
        String soneid = CoreRoutes.soneIds.get(info.get("coneid").getAsString());
        assertEquals(soneid, info.get("soneid").getAsString());

        // Clearing the callbacks makes index 0 belong to this test's async calls.
        Host.callbacks.clear();
        Host.call("tool", "getDeviceInfoAsync", "{}");
        Host.call("analytics", "getTrackingInfoAsync", "{}");
        JsonObject device = JsonParser.parseString(Host.callbacks("tool", "getDeviceInfoAsync").get(0)).getAsJsonObject();
        assertEquals(0, device.get("code").getAsInt());
        assertEquals(info.get("device_id"), device.getAsJsonObject("data").get("device_id"));
        JsonObject tracking = JsonParser.parseString(Host.callbacks("analytics", "getTrackingInfoAsync").get(0)).getAsJsonObject();
        assertEquals(0, tracking.get("code").getAsInt());
        assertEquals(info.get("coneid"), tracking.getAsJsonObject("data").get("c_oneid"));
    }

    @Test
    public void b_oneIdFetchedStoredAndSentAsHeaders() throws Exception {
        // The OneID was fetched once and reported once during a_.
        assertEquals(1, CoreRoutes.preEvents.size());
        assertEquals(1, Backend.received("/dvfp/oneid").size());
        String soneid = activity.getSharedPreferences("oneId", 0).getString("soneid", "");
        assertTrue(CoreRoutes.soneIds.containsValue(soneid));
        // The stored soneid goes out as the "soneid" header on /v2/login and as "X-S-OneId" on
        // password-free login.
        assertEquals(soneid, Backend.received("/v2/login").get(0).header("soneid"));
        assertEquals(soneid, Backend.received("/authen/v2/pwdFreeLogin").get(0).header("X-S-OneId"));
    }

    /** Each test has a new Android: the validated network of Host.launch again, for the upload check. */
    static void validatedNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Sets these capabilities on the active network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    @Test
    public void c_refusedBatchStaysAndIsSentAgain() throws Exception {
        validatedNetwork();
        // Waiting for an empty table makes the first stored event this test's own.
        waitFor("an empty core table", 6000, () -> storedCoreEvents().isEmpty());
        // The backend refuses one batch; the event stays stored and is sent again, so its level
        // mark appears in two request bodies.
        AnalyticsRoutes.refuseNext.set(1);
        Host.call("platform", "levelUp", String.format(ROLE, "7"));
        String mark = "\"$user_lev\":\"7\"";
        waitFor("the refused batch", 12000, () -> AnalyticsRoutes.refuseNext.get() == 0);
        assertTrue(storedCoreEvents().get(0).contains(mark));
        waitFor("the batch sent again", 12000, () -> storedCoreEvents().isEmpty());
        int sent = 0;
        for (Backend.Call c : Backend.received()) {
            sent += c.body.contains(mark) ? 1 : 0;
        }
        assertEquals(2, sent);
        // Because uploaded() keeps the last copy per id, event 105 now shows level 7.
        assertEquals("7", uploaded().get("105").get("$user_lev").getAsString());
    }

    @Test
    public void d_failedBatchIsTriedThriceThenKeptForTheNextTick() throws Exception {
        validatedNetwork();
        waitFor("an empty core table", 6000, () -> storedCoreEvents().isEmpty());
        // Three failed sends make up one tick's tries; the event stays until the next tick sends
        // it, which makes four requests.
        AnalyticsRoutes.failNext.set(3);
        Host.call("platform", "levelUp", String.format(ROLE, "8"));
        String mark = "\"$user_lev\":\"8\"";
        waitFor("the three failures", 12000, () -> AnalyticsRoutes.failNext.get() == 0);
        // The short idle lets the third failure be handled before the table is read.
        Host.idle(500);
        assertTrue(storedCoreEvents().get(0).contains(mark));
        waitFor("the batch sent at the next tick", 12000, () -> storedCoreEvents().isEmpty());
        int sent = 0;
        for (Backend.Call c : Backend.received()) {
            sent += c.body.contains(mark) ? 1 : 0;
        }
        assertEquals(4, sent);
    }

    @Test
    public void e_decoratorTakesTheModuleOfEachEventId() {
        RoleModule.getInstance().logout();
        UserModule.getInstance().logout();
        Map<String, JsonObject> e = new HashMap<>();
        // 900 is an id not among the others, so it shows what an unlisted event gets.
        for (String id : new String[]{"102", "103", "104", "105", "106", "107", "108", "900"}) {
            e.put(id, JsonParser.parseString(GSAnalyticsEventDecorator.generateCoreEventBean(id, "n" + id, "1",
                    new HashMap<>(), new HashMap<>()).getEvent()).getAsJsonObject());
            assertEquals(id, e.get(id).get("$event_id").getAsString());
            assertEquals("1", e.get(id).get("$start_time").getAsString());
        }
        // 102 carries the user but no role; 103 to 106 and 108 carry role id r1, and only 106 also
        // has the role name.
        assertTrue(e.get("102").has("$user_id"));
        assertFalse(e.get("102").has("$role_id"));
        for (String id : new String[]{"103", "104", "105", "106", "108"}) {
            assertEquals(id, "r1", e.get(id).get("$role_id").getAsString());
        }
        assertTrue(e.get("106").has("$role_name"));
        assertFalse(e.get("105").has("$role_name"));
        assertFalse(e.get("107").has("$user_id"));
        // The unlisted 900 keeps its event name and gets no user id, while a listed core event
        // such as 103 has no event name.
        assertEquals("n900", e.get("900").get("$event_name").getAsString());
        assertFalse(e.get("900").has("$user_id"));
        assertFalse(e.get("103").has("$event_name"));
        // The real-time and non-core builders keep the id given, and the non-core one keeps the
        // event name.
        JsonObject real = JsonParser.parseString(GSAnalyticsEventDecorator.generateRealTimeBean("120", "1",
                new HashMap<>(), new HashMap<>()).getEvent()).getAsJsonObject();
        assertEquals("120", real.get("$event_id").getAsString());
        JsonObject noCore = JsonParser.parseString(GSAnalyticsEventDecorator.generateNoCoreEventBean("300", "nc", "1",
                new HashMap<>(), new HashMap<>()).getEvent()).getAsJsonObject();
        assertEquals("nc", noCore.get("$event_name").getAsString());
    }
}

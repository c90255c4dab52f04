/*
 * Drives the SDK's anti-addiction flow end to end. Each test launches the host activity and runs
 * the game's init, and most then register a fresh account through the real login dialog with a
 * chosen ID card. They check the page the SDK shows, its toasts, the heartbeat requests the local
 * backend records and the platform callbacks Host keeps. Tests run in name order and share one
 * JVM, so after the first test the SDK singletons and the accepted agreement carry over, and
 * start() handles both cases. The account counter keeps every registered user name unique for the
 * backend.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranenor.antiaddiction.AntiHeartbeat;
import com.fenletix.supremesdk.manager.SdkManager;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSAntiAddiction;
import com.ralvotix.qita.backend.AntiRoutes;
import com.ralvotix.qita.backend.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Anti-addiction, from a login through the real login dialog. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AntiAddictionTest {
    /**
     * The backend route the heartbeat calls; awaitBeat counts the requests recorded under it.
     */
    private static final String HEARTBEAT = "/wapi/v1/aas/heartbeat";
    /**
     * Incremented before each registration, giving antiuser1, antiuser2 and so on, so no two tests
     * in the JVM register the same name.
     */
    private static int accounts;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Starts the app and the game's init (accepting the agreement on the first run). */
    private static Activity start() throws Exception {
        // The activity must exist before init, because the SDK's dialogs open on it.
        Activity activity = Host.launch();
        Host.init();
        try {
            // The agreement button only appears on the first init in this JVM; when it cannot be
            // found, the catch below treats the SDK as initialised already.
            Play.find(activity, "btn_accept").performClick();
            Host.idle(500);
        } catch (IllegalStateException initialised) {
            // This JVM's SDK is initialised already (an earlier test), so init only replays its
            // result: hand this test's activity to the singletons that keep the activity, and start
            // the anti-addiction plugin on it, as the SDK's init does in a new process.
            FENLETIX.getInstance().setContext(activity);
            SdkManager.getInstance().setActivity(activity);
            GSAntiAddiction.getInstance().init();
        }
        return activity;
    }

    /** Registers a new account with that ID card on the login dialog; answers the login's userId or null. */
    private static String login(Activity activity, String idCard) throws Exception {
        // Each idle after a tap lets the main looper show the next dialog and handle the backend's
        // replies before the next view is looked up.
        Host.call("platform", "login", "{}");
        Host.idle(700);
        // The path goes from the account login item to its register link, then fills user name and
        // the password twice.
        Play.find(activity, "supreme_login_third_item_icon_iv").performClick();
        Host.idle(300);
        Play.find(activity, "supreme_account_login_resister_textview").performClick();
        Host.idle(300);
        ((TextView) Play.find(activity, "supreme_register_account_edittext")).setText("antiuser" + (++accounts));
        ((TextView) Play.find(activity, "supreme_register_password_first_edittext")).setText("secret123");
        ((TextView) Play.find(activity, "supreme_register_password_second_edittext")).setText("secret123");
        CheckBox privacy = (CheckBox) Play.find(activity, "supreme_all_privacy_checkbox");
        if (!privacy.isChecked()) { // the SDK keeps the choice of an earlier login
            privacy.performClick();
        }
        // Registering leads straight to the real-name page, where the ID card decides the age the
        // backend reports.
        Play.find(activity, "supreme_register_login_button").performClick();
        Host.idle(1000);
        ((TextView) Play.find(activity, "supreme_real_name_name_edittext")).setText("李小明");
        ((TextView) Play.find(activity, "supreme_real_name_id_edittext")).setText(idCard);
        // The backend's reply to this step carries the anti-addiction verdict, which decides
        // whether a login callback is sent at all.
        Play.find(activity, "supreme_real_name_login_button").performClick();
        Host.idle(1000);
        // A refused minor gets no login callback, so an empty list answers null; otherwise the
        // userId is read from data.data of the first callback's JSON.
        List<String> logins = Host.callbacks("platform", "login");
        return logins.isEmpty() ? null
                : new JSONObject(logins.get(0)).getJSONObject("data").getJSONObject("data").getString("userId");
    }

    /** Runs the app until the backend has had that many heartbeats (and the reply is in); answers when. */
    private static long awaitBeat(int count) throws Exception {
        // Polls at most 150 times 100 ms, about 15 s of real and virtual time, and stops as soon
        // as count heartbeats have arrived.
        for (int i = 0; i < 150 && Backend.received(HEARTBEAT).size() < count; i++) {
            Host.idle(100);
        }
        // The time is taken before the extra idle, so the difference between two awaitBeat results
        // measures the heartbeat interval and not the 300 ms wait.
        long at = System.currentTimeMillis();
        // Fails both when the loop timed out and when more beats arrived than expected.
        assertEquals(count, Backend.received(HEARTBEAT).size());
        // Gives the heartbeat's reply time to be handled before the caller checks pages or toasts.
        Host.idle(300);
        return at;
    }

    /** The text of the anti-addiction page on top, or null when none is shown. */
    private static String page(Activity activity) {
        // The view id is looked up by name in the app's resources.
        int id = activity.getResources().getIdentifier("anti_big_page_content", "id", activity.getPackageName());
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Window roots are scanned from the last added down, so a dialog over the activity is
        // found before anything beneath it; a view that exists but is not shown is skipped.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void a_adultPassesWithOneLogin() throws Exception {
        Activity activity = start();
        // An adult ID card: the login passes with one code-0 callback, no page is shown and no
        // heartbeat runs.
        assertTrue(login(activity, "110101199001011234") != null);
        Host.idle(500);
        assertEquals(1, Host.callbacks("platform", "login").size());
        assertTrue(Host.callbacks("platform", "login").get(0).startsWith("{\"code\":0,"));
        assertEquals(null, page(activity));
        assertFalse(AntiHeartbeat.getInstance().isRunning);
    }

    @Test
    public void b_minorAdmittedThenTimeUpExits() throws Exception {
        Activity activity = start();
        String uid = login(activity, "110101201601011234"); // 10 years old
        // The backend reports 20 s left for this user; with beats about 10 s apart, the first beat
        // leaves 10 s (under 30 minutes, so a toast) and the second ends the time.
        AntiRoutes.setSecondsLeft(uid, 20);
        assertTrue(page(activity).contains("您满8周岁未满12周岁"));
        assertTrue(Host.callbacks("platform", "login").get(0).startsWith("{\"code\":0,"));
        // Closing the admission page starts the heartbeat; beats is read after it, so heartbeats
        // from earlier tests do not shift the counts.
        Play.find(activity, "anti_big_page_button").performClick();
        int beats = Backend.received(HEARTBEAT).size();
        long first = awaitBeat(beats + 1); // 10 s of 20 left: the 30-minute toast
        assertEquals(null, page(activity));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不足30分钟"));
        long gap = awaitBeat(beats + 2) - first; // time is up
        // Two beats must be 9 to 11 s apart.
        assertTrue("beats " + gap + " ms apart", gap > 9000 && gap < 11000);
        assertTrue(page(activity).contains("游戏即将自动退出"));
        // The exit page counts down: after 5 s its button shows the countdown label, and within
        // the next 7.5 s the app asks to exit once, which Host refuses and counts.
        int exits = Host.exits;
        Host.idle(5000);
        assertTrue(((TextView) Play.find(activity, "anti_big_page_button")).getText().toString().startsWith("退出游戏（"));
        Host.idle(7500);
        assertEquals(exits + 1, Host.exits);
        assertEquals(null, page(activity));
        assertFalse(AntiHeartbeat.getInstance().isRunning);
    }

    @Test
    public void c_minorBlockedByStrategyLogsOut() throws Exception {
        Activity activity = start();
        // Makes the backend refuse this minor with strategy 4; the finally sets it back to 0 even
        // when the login fails, so later tests see no strategy.
        AntiRoutes.minorStrategyLimit = 4;
        try {
            assertEquals(null, login(activity, "110101201501011234")); // 11 years old
        } finally {
            AntiRoutes.minorStrategyLimit = 0;
        }
        assertTrue(page(activity).contains("您未满12周岁，当前时段无法进入游戏"));
        // On a refused minor the page's button logs out, sending one code-0 logout callback and
        // never a login callback.
        Play.find(activity, "anti_big_page_button").performClick();
        Host.idle(500);
        assertEquals(null, page(activity));
        assertEquals(1, Host.callbacks("platform", "logout").size());
        assertTrue(Host.callbacks("platform", "logout").get(0).startsWith("{\"code\":0,"));
        assertEquals(0, Host.callbacks("platform", "login").size());
    }

    @Test
    public void d_logoutAndSwitchStopTheHeartbeat() throws Exception {
        Activity activity = start();
        // A 16-year-old passes, and closing the page starts the heartbeat.
        login(activity, "110101201001011234"); // 16 years old
        Play.find(activity, "anti_big_page_button").performClick();
        assertTrue(AntiHeartbeat.getInstance().isRunning);
        Host.call("platform", "logout", "{}");
        // A plain logout asks for confirmation; the right button confirms it, and that stops the
        // heartbeat.
        Play.find(activity, "supreme_exit_dialog_right_button").performClick();
        Host.idle(500);
        assertEquals(1, Host.callbacks("platform", "logout").size());
        assertFalse(AntiHeartbeat.getInstance().isRunning);

        // Clears the callbacks so the counts below cover only the second login; the account is
        // remembered, so the history page needs only the password.
        Host.callbacks.clear();
        Host.call("platform", "login", "{}"); // the same account again, from the history page
        Host.idle(500);
        ((TextView) Play.find(activity, "supreme_history_password_edittext")).setText("secret123");
        Play.find(activity, "supreme_history_login_button").performClick();
        Host.idle(1000);
        Play.find(activity, "anti_big_page_button").performClick();
        assertTrue(AntiHeartbeat.getInstance().isRunning);
        // A logout of type "1" switches account; the test taps no dialog, and one logout callback
        // follows and the heartbeat stops.
        Host.call("platform", "logout", "{\"type\":\"1\"}"); // switch account
        Host.idle(500);
        assertEquals(1, Host.callbacks("platform", "logout").size());
        assertFalse(AntiHeartbeat.getInstance().isRunning);
    }

    /** The page each login shows, by age band (minors who pass) and by strategy (minors refused). */
    @Test
    public void e_pageByAgeBandAndStrategy() throws Exception {
        Activity activity = start();
        // Each row holds an age, the pass flag, the strategy_limit and a text the page must
        // contain; six passing ages come first, then six refusals with strategies 1 to 5 and 0.
        Object[][] cases = {
                {7, true, 0, "您未满8周岁，不能使用付费服务"}, {8, true, 0, "您满8周岁未满12周岁"},
                {11, true, 0, "您满8周岁未满12周岁"}, {12, true, 0, "您满12周岁未满16周岁"},
                {16, true, 0, "您满16周岁未满18周岁"}, {17, true, 0, "您满16周岁未满18周岁"},
                {10, false, 1, "现不在可游戏时段内"}, {10, false, 2, "您未满18周岁，当前"},
                {10, false, 3, "您未满16周岁，当前"}, {10, false, 4, "您未满12周岁，当前"},
                {10, false, 5, "您未满8周岁，当前"}, {10, false, 0, "您未满18周岁，当前"}};
        for (Object[] c : cases) {
            // Builds a login reply in which antiAddiction is a JSON string inside extension, so
            // its quotes are escaped once for that string and again for the Java literal.
            String anti = "{\"pass\":" + c[1] + ",\"adult\":false,\"strategy_limit\":" + c[2] + "}";
            GSAntiAddiction.getInstance().updateAntiAddiction("{\"data\":{\"userId\":\"u1\",\"userAge\":" + c[0]
                    + ",\"extension\":\"{\\\"antiAddiction\\\":" + anti.replace("\"", "\\\"") + "}\"}}");
            Host.idle(100);
            String text = page(activity);
            assertTrue(c[0] + " " + anti + ": " + text, text != null && text.contains((String) c[3]));
            // The button admits a passing minor (a login callback) or logs out a refused one (a
            // logout callback), hence six of each afterwards.
            Play.find(activity, "anti_big_page_button").performClick();
            Host.idle(400);
        }
        assertEquals(6, Host.callbacks("platform", "login").size());
        assertEquals(6, Host.callbacks("platform", "logout").size());
        // Stops the heartbeat the admitted logins started before the last check.
        AntiHeartbeat.getInstance().stop();
        // a reply without "adult" still lets the login pass, reported once
        GSAntiAddiction.getInstance().updateAntiAddiction("{\"data\":{\"userId\":\"u1\",\"extension\":{\"antiAddiction\":{\"pass\":true}}}}");
        Host.idle(100);
        // The reply without adult adds exactly one login callback, from six to seven.
        assertEquals(7, Host.callbacks("platform", "login").size());
    }

    /** A minor's pay notice (the game's call): the band's text, closed by its button. */
    @Test
    public void f_payNoticeForAnAgeBand() throws Exception {
        Activity activity = start();
        // "2" selects the band whose notice is expected; idle(0) still runs the looper once, which
        // is enough to show the page.
        GSAntiAddiction.getInstance().callPayAddiction("2");
        Host.idle(0);
        assertTrue(page(activity).endsWith("未满16周岁的用户单次充值不超过50元，每月累计不超过200元。"));
        Play.find(activity, "anti_big_page_button").performClick();
        Host.idle(0);
        assertEquals(null, page(activity));
    }
}

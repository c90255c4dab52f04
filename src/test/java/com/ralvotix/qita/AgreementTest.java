/*
 * Covers agreement and privacy consent: the first-run dialog and its links, reject and exit, a
 * server version raising the prompt again, view-only display, request signing, opening pages by
 * type, and the launcher gate. The tests run in name order (a_ to g_) and share the backend, the
 * "airisdk_shared" preferences and the server version, so each prefix matters. For example, c_
 * raises the server version and f_ sets it back.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.calnelor.zgame.ZGameMainActivity;
import com.fenletix.agreement.network.HttpUtils;
import com.fenletix.agreement.ui.GSAgreementActivity;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSAgreement;
import com.ralvotix.qita.backend.AgreementRoutes;
import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The agreement and privacy consent, from the game's init. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgreementTest {
    /**
     * The prefix of every success callback, used so that checks can ignore the rest of the JSON.
     */
    private static final String OK = "{\"code\":0,";

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    private static SharedPreferences prefs() {
        // The preferences file where the SDK keeps agreement_state and local_agreement_version.
        return RuntimeEnvironment.getApplication().getSharedPreferences("airisdk_shared", 0);
    }

    /** The text of the shown view with that id, or null when no window shows it. */
    private static String shown(Activity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        // Every window root is searched because the dialog draws in its own window, not the
        // activity's. isShown is false unless the view and all its ancestors are visible.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (View root : roots) {
            View v = root.findViewById(res);
            if (v != null && v.isShown()) {
                return String.valueOf(((TextView) v).getText());
            }
        }
        return null;
    }

    @Test
    public void a_firstRunAcceptInitialisesAndIsKept() throws Exception {
        Activity activity = Host.launch();
        Host.init();
        // Before consent, init gives no callback at all.
        assertEquals(Arrays.asList(), Host.callbacks("platform", "init"));
        Spanned links = (Spanned) ((TextView) Play.find(activity, "tv_url")).getText();
        List<String> opened = new ArrayList<>();
        for (ClickableSpan span : links.getSpans(0, links.length(), ClickableSpan.class)) {
            span.onClick(null);
            opened.add(links.subSequence(links.getSpanStart(span), links.getSpanEnd(span)) + " "
                    + shadowOf(activity.getApplication()).getNextStartedActivity().getData().toString().split("lang=")[0]);
        }
        // The leading space joins each link's title to its URL in the opened list.
        String base = " http://127.0.0.1:" + Backend.PORT + "/agreement/";
        assertEquals(Arrays.asList("《用户协议》" + base + "user?", "《隐私政策》" + base + "privacy?",
                "《儿童个人信息保护政策》" + base + "child?", "《第三方信息共享清单》" + base + "third?"), opened);
        assertEquals("用户协议与隐私政策", shown(activity, "tv_title"));

        // A press that slides off the button and is let go there is no click.
        View accept = Play.find(activity, "btn_accept");
        // MotionEvent.obtain takes the action, then x and y: a press at x=10 followed by a move
        // and release at x=-50, off the button, so the release is not a click.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, -50}, {MotionEvent.ACTION_UP, -50}}) {
            accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
        }
        Host.idle(1000);
        assertEquals(Arrays.asList(), Host.callbacks("agreement", "openAgreement"));

        accept.performClick();
        Host.idle(1000);
        assertEquals(1, Host.callbacks("agreement", "openAgreement").size());
        assertTrue(Host.callbacks("agreement", "openAgreement").get(0).startsWith(OK));
        // One accept gives both the openAgreement result and the init that was held back.
        assertEquals(1, Host.callbacks("platform", "init").size());
        assertTrue(Host.callbacks("platform", "init").get(0).startsWith(OK));
        assertTrue(prefs().getBoolean("agreement_state", false));
        // Acceptance is reported once to the backend's /privacy/agreement route.
        assertEquals(1, Backend.received("/privacy/agreement").size());

        Host.nextStart(activity);
        // With consent stored, a new start shows no dialog and answers openAgreement at once,
        // which makes the second callback.
        assertEquals(null, shown(activity, "btn_accept"));
        assertEquals(2, Host.callbacks("agreement", "openAgreement").size());
        assertTrue(Host.callbacks("agreement", "openAgreement").get(1).startsWith(OK));
    }

    @Test
    public void b_rejectReadAgainThenExit() throws Exception {
        Activity activity = Host.launch();
        Host.nextStart(activity);
        Play.find(activity, "btn_reject").performClick();
        Host.idle(0);
        // "Read again" goes back to the agreement, so the exit button's dialog is gone until
        // reject is pressed again.
        Play.find(activity, "btn_read_again").performClick();
        Host.idle(0);
        assertEquals(null, shown(activity, "btn_exit"));
        Play.find(activity, "btn_reject").performClick();
        Host.idle(0);
        int exits = Host.exits;
        Play.find(activity, "btn_exit").performClick();
        Host.idle(300);
        // Exit counts one Host exit and finishes the activity, with no consent callback and
        // nothing stored.
        assertEquals(exits + 1, Host.exits);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(), Host.callbacks("agreement", "openAgreement"));
        assertFalse(prefs().getBoolean("agreement_state", false));
    }

    @Test
    public void c_newServerVersionAsksAgainOnce() throws Exception {
        // A server version above the one stored makes the consent stale.
        AgreementRoutes.setServerVersion("2.0");
        Activity activity = Host.launch();
        prefs().edit().putBoolean("agreement_state", true).commit();
        int checks = Backend.received("/privacy/agreement").size();
        // A replayed init runs the version check: one more request to the backend, and the stored
        // consent is cleared.
        Host.init(); // initialised already: replays init, which runs the version check
        Host.idle(1000);
        assertEquals(checks + 1, Backend.received("/privacy/agreement").size());
        assertFalse(prefs().getBoolean("agreement_state", true));

        Host.nextStart(activity);
        // Stale consent shows the update title, not the first-run one.
        assertEquals("用户协议与隐私政策更新提示", shown(activity, "tv_title"));
        Play.find(activity, "btn_accept").performClick();
        Host.idle(300);
        // Accepting stores the server version, so the next start shows nothing.
        assertEquals("2.0", prefs().getString("local_agreement_version", null));
        assertEquals(1, Host.callbacks("agreement", "openAgreement").size());

        Host.nextStart(activity);
        assertEquals(null, shown(activity, "btn_accept"));
        assertEquals(2, Host.callbacks("agreement", "openAgreement").size());
        // showAgreement always uses the plain title, even after an update.
        GSAgreement.getInstance().showAgreement();
        Host.idle(0);
        assertEquals("用户协议与隐私政策", shown(activity, "tv_title"));
    }

    @Test
    public void d_viewOnlyStateAndDefault() throws Exception {
        Activity activity = Host.launch();
        GSAgreement agreement = GSAgreement.getInstance();
        agreement.showAgreement();
        Host.idle(0);
        // showAgreement is view-only: there is no reject button, accept only closes it, and it
        // neither calls back nor changes the stored state.
        assertEquals(null, shown(activity, "btn_reject"));
        Play.find(activity, "btn_accept").performClick();
        Host.idle(300);
        assertEquals(null, shown(activity, "btn_accept"));
        assertEquals(Arrays.asList(), Host.callbacks("agreement", "openAgreement"));
        assertFalse(agreement.getAgreementState());

        prefs().edit().putBoolean("agreement_state", true).commit();
        assertTrue(agreement.getAgreementState());
        // setAgreementToDefault clears stored consent, so getAgreementState reads false again.
        agreement.setAgreementToDefault();
        assertFalse(agreement.getAgreementState());
    }

    @Test
    public void e_signSortsKeysAndAppendsTheAppKey() throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("channel", "7");
        body.put("appid", "100");
        // Keys are sorted and each key=value pair is joined with no separator, then the app key is
        // appended. So channel 7 and appid 100 give "appid=100channel=7" followed by the key.
        String text = "appid=100channel=7" + FENLETIX.getInstance().getAppKey();
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x on a positive BigInteger pads the MD5 to 32 lowercase hex digits, keeping leading
        // zeros.
        assertEquals(String.format("%032x", new BigInteger(1, d)), HttpUtils.getInstance().createSign(body));
    }

    /** The game's settings: an agreement's page by type, the fallback for a type with no link, the privacy check. */
    @Test
    public void f_pageByTypeFallbackAndPrivacyCheck() throws Exception {
        AgreementRoutes.setServerVersion("1.0"); // as shipped (c_ raised it): no update to ask for
        Activity activity = Host.launch();
        prefs().edit().putBoolean("agreement_state", true).commit();
        Host.init();
        Host.nextStart(activity); // the SDK on this activity, as in a new process
        GSAgreement agreement = GSAgreement.getInstance();
        agreement.openAgreementType(3);
        Host.idle(0);
        // Type 3 opens the child-privacy page outside the app with ACTION_VIEW. Host.outside
        // records such intents.
        Intent page = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:" + Backend.PORT + "/agreement/child?lang=" + agreement.getLanguage(), page.getDataString());
        Locale given = Locale.getDefault();
        // The locale en_IN must map to "en"; finally restores the default so that later tests keep
        // their language.
        Locale.setDefault(new Locale("en", "IN")); // India reads the English pages, not the Indonesian ones
        try {
            assertEquals("en", agreement.getLanguage());
        } finally {
            Locale.setDefault(given);
        }

        // Type 7 has no link, so the view-only agreement dialog is shown in its place.
        agreement.openAgreementType(7);
        Host.idle(0);
        assertEquals("用户协议与隐私政策", shown(activity, "tv_title"));
        assertEquals(null, shown(activity, "btn_reject"));
        Play.find(activity, "btn_accept").performClick();

        // With privacy set, openAgreement answers on the privacy channel's checkOpenAgreement. The
        // finally block turns it off again so later tests are unaffected.
        agreement.setPrivacy(true);
        try {
            agreement.openAgreement();
            Host.idle(300);
        } finally {
            agreement.setPrivacy(false);
        }
        assertEquals(1, Host.callbacks("privacy", "checkOpenAgreement").size());
        assertTrue(Host.callbacks("privacy", "checkOpenAgreement").get(0).startsWith(OK));
    }

    /** The gate, started as a launcher is: it asks until consent is given, then goes on to the game's activity. */
    @Test
    public void g_gateAsksThenGoesOnToTheGame() throws Exception {
        Activity activity = Host.launch();
        // Starts the consent gate as a launcher would; its dialog is drawn on the host activity's
        // windows.
        Host.launch(GSAgreementActivity.class.getName());
        Activity gate = Host.started.get(0);
        assertTrue(shown(activity, "btn_reject") != null);
        Play.find(activity, "btn_accept").performClick();
        Host.idle(300);
        // Accepting finishes the gate and starts the game's main activity.
        assertTrue(gate.isFinishing());
        assertTrue(prefs().getBoolean("agreement_state", false));
        assertEquals(ZGameMainActivity.class, Host.started.get(1).getClass());

        Host.launch(GSAgreementActivity.class.getName());
        assertEquals(GSAgreementActivity.class, Host.started.get(2).getClass());
        // Once consent is stored, the gate finishes at once with no dialog and goes straight on to
        // the game.
        assertTrue(Host.started.get(2).isFinishing());
        assertEquals(null, shown(activity, "btn_accept"));
        assertEquals(ZGameMainActivity.class, Host.started.get(3).getClass());
    }
}

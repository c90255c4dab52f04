/*
 * Checks when the SDK asks the backend's /dvfp/oneid route for a OneID, by counting the requests
 * the backend logged there. Accepting the agreement makes the first request, which stores soneid
 * in the "oneId" preferences. Each later initOneId is tried after editing those preferences: an
 * old lastRequestTime, changed request info, or a removed soneid with the backend refusing once.
 * The counts run on through the single test, so each expected value grows by one only when a
 * request was made.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.CoreRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the OneID is asked for again (OneIdHelper.initOneId, run on each consent/start). */
@RunWith(RobolectricTestRunner.class)
public class OneIdTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * This is the backend's running total for the route, so askAgain's result is compared with the
     * previous count, not with zero.
     */
    private static int asked() {
        return Backend.received("/dvfp/oneid").size();
    }

    private static int askAgain() throws Exception {
        OneIdHelper.getInstance().initOneId();
        Host.idle(500);
        return asked();
    }

    @Test
    public void oneIdIsAskedForOnlyWhenStaleChangedOrMissing() throws Exception {
        Activity activity = Host.launch();
        Host.init();
        Play.step(activity, "tap btn_accept");
        AnalyticsTest.waitFor("the OneID", 5000, () -> asked() == 1);
        SharedPreferences sp = activity.getSharedPreferences("oneId", 0);
        String soneid = sp.getString("soneid", "");
        // The stored soneid must equal the value the backend handed out, which the later retry
        // must restore.
        assertEquals(soneid, CoreRoutes.soneIds.values().iterator().next());

        assertEquals("fresh, unchanged and stored: not asked", 1, askAgain());
        // 73 hours back is one hour past the 72 h window, so the next initOneId is stale and the
        // count goes from 1 to 2.
        sp.edit().putString("lastRequestTime", String.valueOf(System.currentTimeMillis() - 73 * 3600_000L)).commit();
        assertEquals("72 h passed", 2, askAgain());
        // Request info with an android_id that differs from the current one counts as changed; the
        // next call staying at 3 shows the new info was written back.
        sp.edit().putString("oneid_last_request_info", "{\"android_id\":\"old\"}").commit();
        assertEquals("an id changed", 3, askAgain());
        assertEquals("the change was kept", 3, askAgain());

        sp.edit().remove("soneid").commit();
        // refuseNext.set(1) makes the backend turn down the next request; the SDK then stores no
        // soneid, resets lastRequestTime and tries again later.
        CoreRoutes.refuseNext.set(1);
        long before = System.currentTimeMillis();
        assertEquals("none stored", 4, askAgain());
        assertEquals("", sp.getString("soneid", ""));
        assertTrue("a refusal restarts the 72 h", Long.parseLong(sp.getString("lastRequestTime", "0")) >= before);
        // At 4 s no retry has been made; waitFor then allows up to 12 s for the fifth request,
        // after which the first soneid is stored again.
        Host.idle(4000);
        assertEquals("a refusal is asked again after 5 to 10 s, not sooner", 4, asked());
        AnalyticsTest.waitFor("the retry", 12000, () -> asked() == 5);
        AnalyticsTest.waitFor("the stored OneID", 1000, () -> soneid.equals(sp.getString("soneid", "")));
        assertEquals(1, CoreRoutes.preEvents.size());
    }
}

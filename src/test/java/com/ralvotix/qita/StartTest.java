/*
 * Launches the game's main activity twice under Robolectric and checks what a first launch and a
 * quick relaunch log and keep. A first launch must log events 30000 then 30010 and store its
 * 32-character token under "token" in the "zgame" preferences. After a full teardown, the relaunch
 * must log 30011, whose line names onCreateReStart, then 30010, and it must hand back the same
 * token.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.calnelor.zgame.AppTools;
import com.calnelor.zgame.ZGameMainActivity;
import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    private static List<String> launchEvents() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZTest")) {
            // The marker "event_id":" is 12 characters, so the id is the five characters after it:
            // for "event_id":"30000", at + 12 to at + 17 gives 30000. Lines without the marker are
            // skipped.
            int at = item.msg.indexOf("\"event_id\":\"");
            if (at >= 0) {
                out.add(item.msg.substring(at + 12, at + 17));
            }
        }
        return out;
    }

    @Test
    public void firstStartThenQuickRestartKeepsTheToken() {
        ActivityController<ZGameMainActivity> first = Robolectric.buildActivity(ZGameMainActivity.class).setup();
        assertEquals(List.of("30000", "30010"), launchEvents());
        String token = AppTools.getActivityToken();
        assertEquals(32, token.length());
        SharedPreferences prefs = first.get().getSharedPreferences("zgame", 0);
        assertEquals(token, prefs.getString("token", null));
        first.pause().stop().destroy();

        // Empties the log so the relaunch's ids are not read after the first launch's.
        ShadowLog.clear();
        ZGameMainActivity second = Robolectric.buildActivity(ZGameMainActivity.class).setup().get();
        assertEquals(List.of("30011", "30010"), launchEvents());
        assertTrue(ShadowLog.getLogsForTag("ZTest").get(0).msg.contains("\"param1\":\"onCreateReStart\""));
        assertEquals(token, second.getToken());
    }
}

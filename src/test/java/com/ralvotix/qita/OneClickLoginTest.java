/*
 * Drives one-click login end to end against the local backend. It opens the login dialog and
 * checks the masked number shown, then taps consent and login. It then checks the token the
 * backend received and the login code after the real-name page.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.SignInFlow.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One-click (ShanYan) login: the masked number, then logged in. */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void theDialogShowsTheMaskedNumberAndLogsIn() throws Exception {
        Activity activity = SignInFlow.start();
        Host.call("platform", "login", "{}");
        Host.idle(500);
        assertEquals("138****8000", ((android.widget.TextView) Play.find(activity, "supreme_shanyan_phone_number_text")).getText().toString());
        step(activity, "tap supreme_all_privacy_checkbox");
        step(activity, "tap supreme_shanyan_login_button");
        Host.idle(1000);
        // The backend must already hold at least one pwdFreeLogin call; get(0) throws if the login
        // tap never reached it.
        assertTrue(Backend.received("/authen/v2/pwdFreeLogin").get(0).body.contains("\"token\":\"shanyan-token-13800138000\""));
        SignInFlow.realName(activity);
        assertEquals("0", SignInFlow.codes("platform", "login"));
    }
}

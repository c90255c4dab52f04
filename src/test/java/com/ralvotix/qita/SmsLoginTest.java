/*
 * Logs in by SMS: from the login dialog it opens the phone page, enters a number, ticks the
 * privacy box and requests a code, which SignInRoutes records as lastSmsCode. A wrong code brings
 * the server's error toast and leaves the game without a login answer; the recorded code then logs
 * in, and after the real-name page the single answer is 0, with two loginByPhoneCode requests at
 * the backend.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.SignInFlow.step;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.SignInRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMS login: phone page, code sent, a wrong code, the right one, logged in. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndTheSentCodeLogsIn() throws Exception {
        Activity activity = SignInFlow.start();
        Host.call("platform", "login", "{}");
        step(activity, "tap supreme_shanyan_phone_number_rl");
        step(activity, "type supreme_phone_number_edittext 13912345678");
        step(activity, "tap supreme_all_privacy_checkbox");
        step(activity, "tap supreme_phone_login_button");
        Host.idle(800);
        // Exactly one sendCode4login request reaches the backend for the tap.
        assertEquals(1, Backend.received("/authen/v2/sendCode4login").size());
        // The code the backend sent, read back so the test can type both a wrong one and the right
        // one.
        String code = SignInRoutes.lastSmsCode;

        // Picks a code that always differs from the sent one: "000001" when the sent code is
        // "000000", otherwise "000000".
        step(activity, "type supreme_sms_code_login_edit " + (code.equals("000000") ? "000001" : "000000"));
        Host.idle(800);
        assertEquals("验证码错误(-10516003)", SignInFlow.toast());
        // The wrong code gives the game no login answer at all, not a failure code.
        assertEquals("", SignInFlow.codes("platform", "login"));

        // Typing the code alone is enough to submit it; no button is tapped.
        step(activity, "type supreme_sms_code_login_edit " + code);
        Host.idle(1000);
        SignInFlow.realName(activity);
        assertEquals("0", SignInFlow.codes("platform", "login"));
        // Two requests: the wrong code and the right one.
        assertEquals(2, Backend.received("/authen/v2/loginByPhoneCode").size());
    }
}

/*
 * Signs in through SignInFlow, opens bind-phone with the platform wrapper and steps the main
 * looper's virtual clock to check that the send-code button sends once per countdown. It then
 * binds with the code the backend last issued and reopens the page to cancel it with back.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.SignInFlow.step;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.SignInRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** Bind phone: code sent once per timer, code typed, bound; back cancels. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void theSentCodeBindsThePhoneAndBackCancels() throws Exception {
        Activity activity = SignInFlow.start();
        // The signed-in account is read back later as backend account 10000001.
        SignInFlow.login(activity, "supreme_shanyan_login_button");
        Host.call("platform", "bindAccount", "{}");
        step(activity, "type supreme_bind_phone_number_edittext 13700001111");
        step(activity, "tap supreme_bind_phone_get_sms_code");
        Host.idle(500);
        // Only virtual time moves here, so one second into the 60 s countdown the label reads 59s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While the timer runs the label shows the seconds left and a tap sends nothing.
        assertEquals("59s", ((TextView) Play.find(activity, "supreme_bind_phone_get_sms_code")).getText().toString());
        // A tap during the countdown sends nothing, so sendCode stays at one request.
        step(activity, "tap supreme_bind_phone_get_sms_code");
        Host.idle(500);
        assertEquals(1, Backend.received("/authen/v2/sendCode").size());
        // 61 s more runs past the countdown's end; the label returns to its idle text and the next
        // tap sends a second code.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", ((TextView) Play.find(activity, "supreme_bind_phone_get_sms_code")).getText().toString());
        step(activity, "tap supreme_bind_phone_get_sms_code");
        Host.idle(500);
        assertEquals(2, Backend.received("/authen/v2/sendCode").size());

        // Types the code the backend issued last, which belongs to the second send.
        step(activity, "type supreme_bind_phone_sms_code_edittext " + SignInRoutes.lastSmsCode);
        step(activity, "tap supreme_bind_phone_button");
        Host.idle(1000);
        // codes lists the codes of the bindAccount callbacks in order: 0 for the binding, then
        // 1500 for the cancel by back.
        assertEquals("0", SignInFlow.codes("platform", "bindAccount"));
        assertEquals("13700001111", SignInRoutes.account("10000001").phone);

        Host.call("platform", "bindAccount", "{}");
        step(activity, "back");
        Host.idle(300);
        assertEquals("0 1500", SignInFlow.codes("platform", "bindAccount"));
    }
}

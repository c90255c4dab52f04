/*
 * Checks the input rules of the SMS login pages against the local backend. The phone field is fed
 * one character at a time at the cursor, to see the 3-4-4 spaces appear and the cursor stay at the
 * end. A short number must be refused by a toast without a send-code request. Six code digits send
 * exactly one login request. The resend link appears only after the 60 s timer runs out, and
 * tapping it restarts the timer.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.SignInFlow.step;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** The rules of the SMS pages: the phone number's 3-4-4 format, the code input, the resend timer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void phoneFormatCodeInputAndResend() throws Exception {
        Activity activity = SignInFlow.start();
        Host.call("platform", "login", "{}");
        step(activity, "tap supreme_shanyan_phone_number_rl");
        EditText phone = (EditText) Play.find(activity, "supreme_phone_number_edittext");
        // Ten digits give "139 1234 567", a space after the third and seventh digit; two more make
        // 13 characters with the cursor at 13.
        for (char c : "1391234567".toCharArray()) {
            phone.getText().insert(phone.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("139 1234 567", phone.getText().toString());
        phone.getText().insert(phone.getSelectionEnd(), "89");
        assertEquals("139 1234 5678", phone.getText().toString());
        assertEquals(13, phone.getSelectionEnd());
        // In "139 1234 5678" indices 8 to 13 hold the second space and "5678", leaving "139 1234",
        // seven digits the login tap must refuse.
        phone.getText().delete(8, 13);
        assertEquals("139 1234", phone.getText().toString());
        step(activity, "tap supreme_all_privacy_checkbox");
        step(activity, "tap supreme_phone_login_button");
        assertEquals("手机号格式不正确", SignInFlow.toast());
        assertEquals(0, Backend.received("/authen/v2/sendCode4login").size());

        step(activity, "type supreme_phone_number_edittext 13912345678");
        step(activity, "tap supreme_phone_login_button");
        Host.idle(800);
        EditText code = (EditText) Play.find(activity, "supreme_sms_code_login_edit");
        // Five digits send nothing; appending "67" makes seven, yet the field keeps six and one
        // login request is sent.
        code.setText("12345");
        Host.idle(300);
        assertEquals(0, Backend.received("/authen/v2/loginByPhoneCode").size());
        code.append("67");
        Host.idle(300);
        assertEquals("123456", code.getText().toString());
        assertEquals(1, Backend.received("/authen/v2/loginByPhoneCode").size());

        TextView timer = (TextView) Play.find(activity, "supreme_sms_code_login_time_text");
        View resend = timer.getRootView().findViewById(
                activity.getResources().getIdentifier("supreme_sms_code_login_time_over_text", "id", activity.getPackageName()));
        // The main looper's clock moves 55 s, then 6 more: the resend view is hidden before 60 s
        // and shown after 61 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertEquals(View.GONE, resend.getVisibility());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, resend.getVisibility());
        step(activity, "tap supreme_sms_code_login_time_over_text");
        Host.idle(800);
        // The tap sends a second code request, hides the resend view again and restarts the timer
        // at 60s.
        assertEquals(2, Backend.received("/authen/v2/sendCode4login").size());
        assertEquals(View.GONE, resend.getVisibility());
        assertEquals("60s", timer.getText().toString());
    }
}

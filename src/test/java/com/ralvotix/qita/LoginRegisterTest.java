/*
 * Runs the register flow twice. The first attempt uses a name the backend already holds and must
 * fail with the server's message and the error background on the account field. The second uses a
 * new name, goes on to the real-name page and ends logged in with an adult user. The request
 * bodies the backend recorded are then parsed and decrypted with the backend's helper. This shows
 * that the password, real name and ID card travel encrypted and that the ID card's last letter was
 * upper-cased on the client.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.LoginSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.SignInRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register → real name → logged in, and what the client encrypts and signs. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        SignInRoutes.addAccount("takenname1", "secret123");
    }

    @Test
    public void registerThenRealNameLogsIn() throws Exception {
        Activity a = LoginSteps.startAtAccountPage();
        // Both password fields match, so the taken name is the only thing left to fail.
        run(a, "tap supreme_account_login_resister_textview", "wait 300",
                "type supreme_register_account_edittext takenname1",
                "type supreme_register_password_first_edittext pass1234",
                "type supreme_register_password_second_edittext pass1234",
                "tap supreme_all_privacy_checkbox", "tap supreme_register_login_button", "wait 1000");
        // a name already taken: the server's message and a red border on the account field
        assertTrue(LoginSteps.text(a, "supreme_toast_content_tv").startsWith("该用户名已被注册"));
        int error = a.getResources().getIdentifier("supreme_all_edit_error_bg", "drawable", a.getPackageName());
        assertEquals(error, shadowOf(Play.find(a, "supreme_register_account_edit_parent_rl").getBackground()).getCreatedFromResId());

        // Only the account field is retyped; the password fields and the ticked box keep their
        // values from the first attempt.
        run(a, "type supreme_register_account_edittext newbie01", "tap supreme_register_login_button", "wait 1500",
                "type supreme_real_name_name_edittext 李四",
                "type supreme_real_name_id_edittext 11010119900101123x",
                "tap supreme_real_name_login_button", "wait 1000");

        JSONObject login = JSON.parseObject(Host.callbacks("platform", "login").get(0));
        assertEquals(0, login.getIntValue("code"));
        JSONObject user = login.getJSONObject("data").getJSONObject("data");
        // The id the backend gave newbie01, which also keys the account lookup at the end.
        assertEquals("10000002", user.getString("userId"));
        assertEquals(1, user.getIntValue("isAdult"));
        assertEquals("newbie01", LoginSteps.text(a, "login_success_content_text"));

        // the backend checked X-Signature and sign of each call (it answers an error otherwise);
        // the secret fields travel encrypted, the ID card upper-cased
        JSONObject register = JSON.parseObject(Backend.received("/authen/v2/register").get(0).body);
        // The body must not carry the password as typed, yet must decrypt back to it.
        assertNotEquals("pass1234", register.getString("password"));
        assertEquals("pass1234", SignInRoutes.decrypt(register.getString("password")));
        JSONObject realName = JSON.parseObject(Backend.received("/authen/v2/setRealName").get(0).body);
        assertEquals("李四", SignInRoutes.decrypt(realName.getString("realName")));
        // Typed with a lower-case x and sent upper-case, so the client normalized it before
        // encrypting.
        assertEquals("11010119900101123X", SignInRoutes.decrypt(realName.getString("idCard")));
        // The backend's stored account record also holds the upper-cased form.
        assertTrue(SignInRoutes.account("10000002").idCard.endsWith("X"));
    }
}

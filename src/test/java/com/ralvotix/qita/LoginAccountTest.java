/*
 * Drives the account-and-password page through scripted steps against a local backend that knows
 * one account, and checks each rejection before the successful login. Empty fields are refused on
 * the client, with a message and the error background on the offending field, and no staticLogin
 * request reaches the backend. A wrong password gets the server's message and no game login
 * callback. The right password produces a code-0 callback and the success text naming the account.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.LoginSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.SignInRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account and password login, its empty-field and wrong-password answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        SignInRoutes.addAccount("gamer01", "secret123");
    }

    /**
     * Returns the drawable resource id that Robolectric's shadow recorded for the view's
     * background, so it can be compared with the error background's id.
     */
    private static int errorBorder(Activity a, String id) {
        return shadowOf(Play.find(a, id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void emptyFieldsWrongPasswordThenLogin() throws Exception {
        Activity a = LoginSteps.startAtAccountPage();
        // Looked up by name at run time, so the comparison holds whatever id the build assigned to
        // that drawable.
        int error = a.getResources().getIdentifier("supreme_all_edit_error_bg", "drawable", a.getPackageName());
        run(a, "tap supreme_all_privacy_checkbox", "tap supreme_account_login_button");
        assertEquals("账号不能为空", LoginSteps.text(a, "supreme_toast_content_tv"));
        assertEquals(error, errorBorder(a, "supreme_account_login_account_edittext"));

        run(a, "type supreme_account_login_account_edittext gamer01", "tap supreme_account_login_button");
        assertEquals("密码不能为空", LoginSteps.text(a, "supreme_toast_content_tv"));
        assertEquals(error, errorBorder(a, "supreme_account_login_password_parent_rl"));
        // Both empty-field refusals happened before any network call, so the backend recorded no
        // staticLogin request.
        assertTrue(Backend.received("/authen/v2/staticLogin").isEmpty());

        LoginSteps.login(a, "gamer01", "wrong");
        assertTrue(LoginSteps.text(a, "supreme_toast_content_tv").startsWith("账号或密码错误"));
        assertTrue(Host.callbacks("platform", "login").isEmpty());

        LoginSteps.login(a, "gamer01", "secret123");
        assertTrue(Host.callbacks("platform", "login").get(0).startsWith("{\"code\":0"));
        assertEquals("gamer01", LoginSteps.text(a, "login_success_content_text"));
    }
}

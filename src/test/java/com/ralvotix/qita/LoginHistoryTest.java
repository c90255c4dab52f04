/*
 * Registers two accounts once for the class, logs in as the first, switches, logs in as the
 * second, and then exercises logins from history. Every assertion counts requests the backend
 * recorded or login callbacks the host received, so each one depends on the exact order of the
 * steps before it: login callbacks grow 2, 3, 4 and autoLogin requests grow 1, 2. Then the first
 * account's session is expired to reach the failure path. Last, the second account is deleted from
 * the history list, and the persisted preferences are checked as well.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.LoginSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.SignInRoutes;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto-login from history, the history page after a switch, choose and delete. */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {

    /**
     * Kept so the login from the history list can be checked against this account's sndaId.
     */
    private static SignInRoutes.Account one;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        one = SignInRoutes.addAccount("histone", "secret123");
        SignInRoutes.addAccount("histtwo", "secret456");
    }

    @Test
    public void historyAutoLoginChooseAndDelete() throws Exception {
        Activity a = LoginSteps.startAtAccountPage();
        run(a, "tap supreme_all_privacy_checkbox");
        LoginSteps.login(a, "histone", "secret123");
        // The switch sets the logout flag, so the login call opens the history page; the others
        // text and the account icon lead back to the account page for the second login.
        run(a, "call platform switchAccount {}", "call platform login {}", "wait 500",
                "tap supreme_history_login_others_text", "wait 300", "tap supreme_login_third_item_icon_iv", "wait 300");
        LoginSteps.login(a, "histtwo", "secret456");
        // One callback for each successful login so far: histone, then histtwo.
        assertEquals(2, Host.callbacks("platform", "login").size());

        // logged in, no logout flag: the next login runs from history without the dialog
        run(a, "call platform login {}", "wait 1000");
        // One autoLogin request and a history button that never showed are how the dialog-free
        // path is checked.
        assertEquals(1, Backend.received("/authen/v2/autoLogin").size());
        assertFalse(LoginSteps.shown(a, "supreme_history_login_button"));
        assertEquals(3, Host.callbacks("platform", "login").size());

        // with the logout flag the history page lists both accounts, newest first
        run(a, "call platform switchAccount {}", "call platform login {}", "wait 500");
        // histtwo logged in last, so it heads the history.
        assertEquals("histtwo", LoginSteps.text(a, "supreme_history_account_text"));
        run(a, "tap supreme_history_login_account_parent_rl", "wait 300");
        ListView list = (ListView) Play.find(a, "supreme_history_login_expend_list");
        assertEquals(2, list.getAdapter().getCount());
        // choose the other one (histone) by a touch on its row: logged in as histone
        run(a, "tap supreme_history_spinner_item_parent#1", "wait 300", "tap supreme_history_login_button", "wait 1500");
        assertEquals(2, Backend.received("/authen/v2/autoLogin").size());
        assertEquals(4, Host.callbacks("platform", "login").size());
        // Index 3 is the fourth login callback, from the chosen account; its nested
        // data.data.userId must be histone's sndaId.
        JSONObject chosen = new JSONObject(Host.callbacks("platform", "login").get(3));
        assertEquals(0, chosen.getInt("code"));
        assertEquals(one.sndaId, chosen.getJSONObject("data").getJSONObject("data").getString("userId"));

        // an expired session: auto-login fails, the login dialog opens with the server's message,
        // the history page behind it
        SignInRoutes.expireSession(one.sndaId);
        run(a, "call platform login {}", "wait 1000");
        // Still 4: a failed auto-login gives the game no login callback.
        assertEquals(4, Host.callbacks("platform", "login").size());
        assertTrue(LoginSteps.text(a, "supreme_toast_content_tv").startsWith("登录已失效"));
        run(a, "tap supreme_all_login_back_image_rl", "wait 300");
        // histone now heads the history because it was the last to log in.
        assertEquals("histone", LoginSteps.text(a, "supreme_history_account_text"));

        // delete the second one (histtwo) and confirm
        run(a, "tap supreme_history_login_account_parent_rl", "wait 300");
        list = (ListView) Play.find(a, "supreme_history_login_expend_list");
        // After the last login histone leads, so child 1 is histtwo; getChildAt reads laid-out row
        // views, not adapter positions.
        View row = list.getChildAt(1);
        row.findViewById(a.getResources().getIdentifier("supreme_login_history_spinner_item_delete_icon_rl", "id", a.getPackageName())).performClick();
        // The delete icon only opens a confirm dialog; its right button confirms.
        run(a, "wait 300", "tap supreme_history_dialog_right_button", "wait 300");
        assertEquals(1, list.getAdapter().getCount());
        // Checks that the account left the persisted history and not just the adapter, by
        // searching the preferences' string form.
        assertFalse(a.getSharedPreferences("supreme_login_history", 0).getAll().toString().contains("histtwo"));
    }
}

/*
 * Covers the session commands the game can send after a login. First the SDK server routes are set
 * to reject the ticket, so a correct password still ends in a 1201 login callback. With the
 * rejection cleared, a login from the history page succeeds. Logout and exit each show a confirm
 * dialog and call back only after a button is tapped, while switchAccount answers at once.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.LoginSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.GsRoutes;
import com.ralvotix.qita.backend.SignInRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout with its confirm dialog, switch account, exit with the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        SignInRoutes.addAccount("leaver01", "secret123");
    }

    @Test
    public void logoutSwitchAndExit() throws Exception {
        Activity a = LoginSteps.startAtAccountPage();
        // the SDK server turns the ticket down: the game gets a login failure, the next login
        // shows the history page
        GsRoutes.rejectAuth = "登录凭证无效";
        run(a, "tap supreme_all_privacy_checkbox");
        LoginSteps.login(a, "leaver01", "secret123");
        // The password step passed and exactly one /v2/login call reached the SDK server routes;
        // that call's rejection became code 1201 for the game.
        assertEquals(1, Backend.received("/v2/login").size());
        assertTrue(Host.callbacks("platform", "login").get(0).startsWith("{\"code\":1201"));
        // The field is static, so it is reset before the retry; otherwise it would also reject
        // every later login in this JVM.
        GsRoutes.rejectAuth = null;
        run(a, "call platform login {}", "wait 300", "tap supreme_history_login_button", "wait 1500");
        assertTrue(Host.callbacks("platform", "login").get(1).startsWith("{\"code\":0"));

        run(a, "call platform logout {}");
        assertEquals("确定要切换账号吗？", LoginSteps.text(a, "supreme_exit_dialog_content_text"));
        // Nothing reaches the game until the dialog is confirmed.
        assertTrue(Host.callbacks("platform", "logout").isEmpty());
        run(a, "tap supreme_exit_dialog_right_button");
        // The whole logout payload is compared as a one-element list, so a second callback would
        // also fail the check.
        assertEquals(java.util.List.of("{\"code\":0,\"msg\":\"成功\",\"data\":\"登出账号成功\"}"), Host.callbacks("platform", "logout"));

        run(a, "call platform switchAccount {}");
        assertTrue(Host.callbacks("platform", "switchAccount").get(0).startsWith("{\"code\":0"));

        run(a, "call platform exitApp {}");
        assertEquals("确定要退出游戏吗？", LoginSteps.text(a, "supreme_exit_dialog_content_text"));
        // For exit the left button confirms, whereas logout was confirmed with the right one.
        run(a, "tap supreme_exit_dialog_left_button");
        assertEquals(java.util.List.of("{\"code\":0,\"msg\":\"成功\",\"data\":\"退出游戏成功\"}"), Host.callbacks("platform", "exitApp"));
    }
}

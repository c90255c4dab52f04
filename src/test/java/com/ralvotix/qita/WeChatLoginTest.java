/*
 * Opens the login dialog, ticks the privacy checkbox and signs in with the first third-party icon
 * twice: the WeChat stub answers the first attempt as cancelled and the second with its code. The
 * cancelled attempt must show the toast, leave the one-click login button on screen and send
 * nothing to /authen/v2/appAuth. The second must send an appAuth request for companyId 313 and,
 * after real-name entry, end the login call with code 0.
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

/** WeChat login from the other-login list: a cancelled auth leaves the dialog open, then logged in. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void aCancelledAuthShowsItsToastThenTheAuthLogsIn() throws Exception {
        Activity activity = SignInFlow.start();
        Host.call("platform", "login", "{}");
        step(activity, "tap supreme_all_privacy_checkbox");
        // The stub clears this flag when it answers, so only the first tap below is cancelled.
        com.tencent.mm.opensdk.openapi.WXAPIFactory.cancelNextSignIn = true;
        step(activity, "tap supreme_login_third_item_icon_iv#1");
        Host.idle(500);
        assertEquals("登录已取消", SignInFlow.toast());
        assertTrue(Play.find(activity, "supreme_shanyan_login_button").isShown());
        assertEquals(0, Backend.received("/authen/v2/appAuth").size());

        step(activity, "tap supreme_login_third_item_icon_iv#1");
        Host.idle(1000);
        assertTrue(Backend.received("/authen/v2/appAuth").get(0).body.contains("\"companyId\":\"313\""));
        SignInFlow.realName(activity);
        assertEquals("0", SignInFlow.codes("platform", "login"));
    }
}

/*
 * Signs in through the first third-party icon, then checks and binds third-party accounts through
 * the SDK while recording what its global callback receives. The recording callback wraps the one
 * the SDK already held and forwards every result to it, so the SDK's own handling of each result
 * still runs while the codes are collected. "313" answers 4004 at once. "312" answers 4001 before
 * bindThirdAuth, 4002 for the bind and 4004 after it.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenletix.supremesdk.SupremeSdk;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;
import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Third-party bind status and bind, answered from the backend to the SDK's callback. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAuthTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void aWeChatAccountIsBoundToWeChatAndGetsBoundToQQ() throws Exception {
        Activity activity = SignInFlow.start();
        SignInFlow.login(activity, "supreme_login_third_item_icon_iv#1");
        List<String> answers = new ArrayList<>();
        SupremeCallBack bridge = SdkManager.getInstance().getGlobalCallBack();
        SupremeSdk.getInstance().registerGlobalCallBack((code, msg) -> {
            // Both bounds are excluded: 4001 to 4009 are kept, while 4000 and 4010 are only
            // forwarded.
            if (code > 4000 && code < 4010) {
                answers.add(code + " " + msg);
            }
            bridge.onResult(code, msg);
        });
        SupremeSdk.getInstance().checkThirdAuth("313");
        Host.idle(500);
        SupremeSdk.getInstance().checkThirdAuth("312");
        Host.idle(500);
        SupremeSdk.getInstance().bindThirdAuth("312", Collections.singletonMap("openid", "stub-qq-openid"));
        Host.idle(500);
        SupremeSdk.getInstance().checkThirdAuth("312");
        Host.idle(500);
        assertEquals(List.of("4004 313", "4001 312", "4002 312", "4004 312"), answers);
    }
}

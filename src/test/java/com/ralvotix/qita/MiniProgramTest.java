/*
 * Opens the WeChat mini program twice, once with miniProgramId and once without it, and checks
 * both the per-call result codes and what reached the global callback. The test wraps the existing
 * global callback: it records results with codes 6000 to 6009 and still forwards every result to
 * the callback it replaced.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;

import com.fenletix.supremesdk.SupremeSdk;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;
import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The WeChat mini program: launched through WeChat, its answer comes back; missing params fail. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void theMiniProgramOpensAndWeChatAnswers() throws Exception {
        SignInFlow.start();
        List<String> answers = new ArrayList<>();
        // Read before registering the wrapper, so every result can still be passed on to it.
        SupremeCallBack bridge = SdkManager.getInstance().getGlobalCallBack();
        SupremeSdk.getInstance().registerGlobalCallBack((code, msg) -> {
            if (code >= 6000 && code < 6010) {
                answers.add(code + " " + msg);
            }
            bridge.onResult(code, msg);
        });
        Host.call("platform", "openMiniProgram", "{\"miniType\":\"wx\",\"appId\":\"stub-wx-appid\",\"miniProgramId\":\"gh_0123456789ab\"}");
        Host.call("platform", "openMiniProgram", "{\"miniType\":\"wx\",\"appId\":\"stub-wx-appid\"}");
        // The complete request answers 0 and the one missing miniProgramId answers 1.
        assertEquals("0 1", SignInFlow.codes("platform", "openMiniProgram"));
        // Only the successful launch produced a result in the 6000 range.
        assertEquals(List.of("6000 小程序打开成功"), answers);
    }
}

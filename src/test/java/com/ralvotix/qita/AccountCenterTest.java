/*
 * Drives the account center from a Robolectric game activity: it is refused before login, then
 * opened after a one-click and real-name login. The bridge web view's URL and its JavaScript
 * handlers for binding and logout are then checked. Each step's output is read from Host's
 * callback record and WebTest's record of what was sent to the page.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenletix.web.BridgeActivity;
import com.fenletix.web.bridge.BridgeWebView;
import com.ralvotix.qita.backend.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The account center: opened for a logged-in user, its logout and 3rd-party binding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.RecordingWebView.class)
public class AccountCenterTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Starts the local backend once for the whole class, since the login, bind and page
        // requests all go to it.
        Backend.start();
    }

    @Test
    public void openUserCenterAsksToLogInThenCarriesTheTokenAndItsHandlersLogOutAndBind() throws Exception {
        Activity game = WebTest.start();
        Host.call("platform", "openUserCenter", "{}");
        // With no user logged in, no activity starts and a "please log in first" toast is all that
        // happens.
        assertEquals(0, Host.started.size());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // Log in through the one-click page (ShanYan stand-in), then the real-name page.
        Host.call("platform", "login", "{}");
        Host.idle(1500);
        // The privacy box has to be ticked before the one-click button is pressed.
        Play.find(game, "supreme_all_privacy_checkbox").performClick();
        Play.find(game, "supreme_shanyan_login_button").performClick();
        Host.idle(1500);
        ((android.widget.TextView) Play.find(game, "supreme_real_name_name_edittext")).setText("张三");
        ((android.widget.TextView) Play.find(game, "supreme_real_name_id_edittext")).setText("110101199001011234");
        Play.find(game, "supreme_real_name_login_button").performClick();
        Host.idle(3000);
        List<String> login = Host.callbacks("platform", "login");
        assertEquals(1, login.size());
        // The account center takes the sign-in token (the stand-in's "tok-<sndaId>"), not the game's.
        String userId = new JSONObject(login.get(0)).getJSONObject("data").getJSONObject("data").getString("sdkUserId");

        Host.call("platform", "openUserCenter", "{}");
        // The account center is the most recently started activity.
        BridgeActivity page = (BridgeActivity) Host.started.get(Host.started.size() - 1);
        BridgeWebView web = Host.webView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/?gameName="));
        // The query carries the game id, channel 1, an android device and zero safe-area insets,
        // all in a fixed order.
        assertTrue(url, url.contains("&safeAreaInsets=0.0,0.0,0.0,0.0&gameId=A0110500081&"));
        assertTrue(url, url.contains("&device=android&channelId=1&"));
        assertTrue(url, url.contains("&accessToken=tok-" + userId + "&statusBarHeight=0.0"));
        WebTest.loaded(web);
        // Reading what was sent to the page clears it, so the later reads see only each handler's
        // answer. The two size-1 checks below depend on this.
        WebTest.toPage();

        // The bridge frame is a JSON array whose data field is itself a JSON string, which is why
        // its quotes are escaped twice.
        WebTest.pageSends(web, "[{\"handlerName\":\"set3rdMedia\",\"data\":\"{\\\"action\\\":\\\"bind\\\",\\\"media\\\":\\\"wx\\\"}\"}]");
        Host.idle(300);
        List<JSONObject> sent = WebTest.toPage();
        assertEquals(1, sent.size());
        assertEquals("gsCallJS", sent.get(0).getString("handlerName"));
        JSONObject result = new JSONObject(sent.get(0).getString("data"));
        assertEquals("set3rdMediaResult", result.getString("name"));
        assertEquals(1, result.getInt("status"));
        assertEquals("bind", result.getJSONObject("data").getString("action"));
        // The bind result is sent back through the gsCallJS handler. Its platform_specific_data
        // carries a WeChat "code" and the unbind's carries a QQ "openid".
        assertTrue(result.getJSONObject("data").getString("platform_specific_data").contains("\"code\""));

        Host.idle(1100);
        WebTest.pageSends(web, "[{\"handlerName\":\"set3rdMedia\",\"data\":\"{\\\"action\\\":\\\"unbind\\\",\\\"media\\\":\\\"qq\\\"}\"}]");
        Host.idle(300);
        sent = WebTest.toPage();
        assertEquals(1, sent.size());
        result = new JSONObject(sent.get(0).getString("data"));
        assertEquals(1, result.getInt("status"));
        assertEquals("qq", result.getJSONObject("data").getString("media"));
        assertTrue(result.getJSONObject("data").getString("platform_specific_data").contains("\"openid\""));

        WebTest.pageSends(web, "[{\"handlerName\":\"logoutAccount\",\"data\":\"\"}]");
        // logoutAccount finishes the page at once, with no idle, and reports code 0 with message
        // "成功" (success) to the game's logout callback.
        assertTrue(page.isFinishing());
        assertEquals(List.of("{\"code\":0,\"msg\":\"成功\",\"data\":\"登出账号成功\"}"), Host.callbacks("platform", "logout"));
    }
}

/*
 * Opens web pages in BridgeActivity through the web openWebView call and checks each page's
 * navigation bar, the handlers the page can call, the error page after a stalled load, and how the
 * bridge queues and matches messages. Each test runs start, then open, then plays the page with
 * loaded and pageSends, and reads Java's output with toPage, which parses the bridge messages out
 * of RecordingWebView's one static list and empties it.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenletix.web.BridgeActivity;
import com.fenletix.web.bridge.BridgeWebView;
import com.fenletix.web.common.utils.SPUtils;
import com.ralvotix.qita.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Web pages and the JS bridge. Robolectric's WebView runs no page script: the test plays
 * the page, handing the bridge client the signal URL and the page's queue, and reads the scripts
 * Java evaluates for the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.RecordingWebView.class)
public class WebTest {
    /**
     * Compared with the URL the page was told to load, which carries the query the activity builds
     * from params.
     */
    static final String URL = "http://127.0.0.1:18765/web/page.html";

    /** Keeps every script Java evaluates in a page (Robolectric keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list for every WebView and test; only toPage and the bridge test clear it, so stale
         * scripts stay until one of them runs.
         */
        static final List<String> scripts = new ArrayList<>();

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the shadow still keeps its own record of the last
            // script.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Static, so only the first call of start() clicks btn_accept and waits; later calls only
     * launch and init.
     */
    static boolean agreed;

    static Activity start() throws Exception {
        Activity game = Host.launch();
        Host.init();
        if (!agreed) {
            // The SDK is started once per JVM; later tests find it started.
            Play.find(game, "btn_accept").performClick();
            Host.idle(500);
            agreed = true;
        }
        return game;
    }

    /**
     * Takes the last activity Host recorded as started, so openWebView must start the page and
     * nothing after it, or the cast fails.
     */
    static BridgeActivity open(String json) throws Exception {
        Host.call("web", "openWebView", json);
        return (BridgeActivity) Host.started.get(Host.started.size() - 1);
    }

    /** The page finished loading (the engine's part). */
    static void loaded(BridgeWebView web) {
        // Called by hand since no engine runs; the bridge test shows this is when the bridge's
        // setup script and queued messages go out.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** The page sends its queued messages (a link to another page stays the engine's). */
    static void pageSends(BridgeWebView web, String messages) throws Exception {
        // Each send first checks that the client leaves an ordinary http link to the WebView
        // instead of taking it over.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18765/other.html"));
        Host.pageSends(web, messages);
    }

    /** The messages Java sent to the page since the last look. */
    static List<JSONObject> toPage() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        for (String s : RecordingWebView.scripts) {
            if (s.startsWith(prefix)) {
                // Scripts look like
                // WebViewJavascriptBridge._handleMessageFromNative("{\"responseId\":\"JS_CB_1\"}");
                // so dropping the prefix and the last two characters ")" and ";" leaves a quoted
                // string, which JSONTokener unescapes before it is parsed as the message. Other
                // scripts, such as the bridge setup, are skipped.
                String quoted = s.substring(prefix.length(), s.length() - 2);
                out.add(new JSONObject((String) new JSONTokener(quoted).nextValue()));
            }
        }
        RecordingWebView.scripts.clear();
        return out;
    }

    static boolean shown(Activity page, int id) {
        // Checks the view's own visibility, not its parents'; a missing id throws.
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openWebViewShowsTheChosenBarAndCloseWebViewClosesIt() throws Exception {
        start();
        // Bar type 2 picks the titled bar. params is a JSON object sent as a string whose fields
        // become the query: {"a":"x y"} gives ?a=x+y, the space encoded as +.
        BridgeActivity page = open("{\"url\":\"" + URL + "\",\"navigationBarType\":\"2\",\"title\":\"T\","
                + "\"params\":\"{\\\"a\\\":\\\"x y\\\"}\"}");
        assertEquals(URL + "?a=x+y", shadowOf(Host.webView(page)).getLastLoadedUrl());
        assertTrue(shown(page, com.gs.webkit.R.id.layout_menu_with_title));
        assertFalse(shown(page, com.gs.webkit.R.id.layout_menu));
        assertEquals("T", ((TextView) page.findViewById(com.gs.webkit.R.id.titleView)).getText().toString());
        Host.call("web", "closeWebView", "{}");
        assertTrue(page.isFinishing());
        // A number in the page's params keeps its own text.
        page = open("{\"url\":\"" + URL + "\",\"params\":\"{\\\"n\\\":5}\"}");
        assertEquals(URL + "?n=5", shadowOf(Host.webView(page)).getLastLoadedUrl());

        // Without navigationBarType the plain menu bar shows, and its close button finishes the
        // page.
        page = open("{\"url\":\"" + URL + "\"}");
        assertTrue(shown(page, com.gs.webkit.R.id.layout_menu));
        page.findViewById(com.gs.webkit.R.id.closeView).performClick();
        assertTrue(page.isFinishing());

        // Type 3 shows only translate_closeView; type 4 shows none of the three.
        page = open("{\"url\":\"" + URL + "\",\"navigationBarType\":\"3\"}");
        assertTrue(shown(page, com.gs.webkit.R.id.translate_closeView));
        assertFalse(shown(page, com.gs.webkit.R.id.layout_menu));
        page.findViewById(com.gs.webkit.R.id.translate_closeView).performClick();
        assertTrue(page.isFinishing());

        page = open("{\"url\":\"" + URL + "\",\"navigationBarType\":\"4\"}");
        assertFalse(shown(page, com.gs.webkit.R.id.translate_closeView));
        assertFalse(shown(page, com.gs.webkit.R.id.layout_menu));
        assertFalse(shown(page, com.gs.webkit.R.id.layout_menu_with_title));
    }

    @Test
    public void thePageCallsTheHandlersAndGetsTheirReplies() throws Exception {
        start();
        BridgeActivity page = open("{\"url\":\"" + URL + "\",\"navigationBarType\":\"1\"}");
        BridgeWebView web = Host.webView(page);
        loaded(web);
        // Drains the scripts the load produced, so the reply list below holds only answers to
        // these messages.
        toPage();

        // receveJsData answers the game's openWebView callback, not the page; its string data is
        // parsed, so {"score":3} arrives as an object under code 0.
        pageSends(web, "[{\"handlerName\":\"receveJsData\",\"data\":\"{\\\"score\\\":3}\"}]");
        assertEquals(List.of("{\"code\":0,\"msg\":\"成功\",\"data\":{\"score\":3}}"),
                Host.callbacks("web", "openWebView"));

        // Eight messages in one batch, handled in order: saveParams stores k before getParams and
        // gsInvokeNative read it, and only the three carrying a callbackId get a reply.
        pageSends(web, "[{\"handlerName\":\"saveParams\",\"data\":\"{\\\"k\\\":\\\"v\\\"}\"},"
                + "{\"handlerName\":\"getParams\",\"data\":\"k\",\"callbackId\":\"JS_CB_1\"},"
                + "{\"handlerName\":\"gsInvokeNative\",\"data\":\"{\\\"name\\\":\\\"getParams\\\",\\\"data\\\":\\\"k\\\"}\",\"callbackId\":\"JS_CB_2\"},"
                + "{\"handlerName\":\"getDeviceInfo\",\"data\":\"\",\"callbackId\":\"JS_CB_3\"},"
                + "{\"handlerName\":\"copyParams\",\"data\":\"code-42\"},"
                + "{\"handlerName\":\"changeScreenOrientation\",\"data\":\"portrait\"},"
                + "{\"handlerName\":\"clearCache\",\"data\":\"\"},"
                + "{\"handlerName\":\"switchBarType\",\"data\":\"2\"}]");
        List<JSONObject> replies = toPage();
        assertEquals(3, replies.size());
        assertEquals("JS_CB_1", replies.get(0).getString("responseId"));
        assertEquals("v", replies.get(0).getString("responseData"));
        // gsInvokeNative routes by its name field to getParams, so it answers the same v.
        assertEquals("JS_CB_2", replies.get(1).getString("responseId"));
        assertEquals("v", replies.get(1).getString("responseData"));
        assertTrue(replies.get(2).getString("responseData").contains("deviceId=test_device_id_"));
        assertEquals("v", SPUtils.get(page, "k", ""));
        ClipboardManager clipboard = page.getSystemService(ClipboardManager.class);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertTrue(shown(page, com.gs.webkit.R.id.layout_menu_with_title));

        pageSends(web, "[{\"handlerName\":\"setTitle\",\"data\":\"Mine\"}]");
        assertEquals("Mine", ((TextView) page.findViewById(com.gs.webkit.R.id.titleView)).getText().toString());
        pageSends(web, "[{\"handlerName\":\"switchBarType\",\"data\":\"3\"}]");
        assertTrue(shown(page, com.gs.webkit.R.id.translate_closeView));
        // back finishes the page, and close does the same on a fresh page, since this one is
        // already finishing.
        pageSends(web, "[{\"handlerName\":\"back\",\"data\":\"\"}]");
        assertTrue(page.isFinishing());
        page = open("{\"url\":\"" + URL + "\"}");
        web = Host.webView(page);
        loaded(web);
        pageSends(web, "[{\"handlerName\":\"close\",\"data\":\"\"}]");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageNotLoadedWithinTenSecondsShowsTheErrorPage() throws Exception {
        start();
        BridgeActivity page = open("{\"url\":\"" + URL + "\",\"navigationBarType\":\"2\"}");
        BridgeWebView web = Host.webView(page);
        // The engine starts loading and reports progress, then nothing more comes.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        ViewGroup layout = (ViewGroup) web.getParent();
        assertEquals(1, layout.getChildCount());
        // Nothing is added 9000 ms after progress began, but the error view is there by 10500 ms,
        // which bounds the timeout between the two.
        Host.idle(9000);
        assertEquals(1, layout.getChildCount());
        Host.idle(1500);
        assertEquals(2, layout.getChildCount());
        TextView error = (TextView) layout.getChildAt(1);
        assertTrue(error.isShown());
        assertTrue(error.getText().toString().contains("-8"));
        error.performClick();
        assertFalse(error.isShown());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // A page that finishes in time keeps no timer.
        web = Host.webView(open("{\"url\":\"" + URL + "\"}"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        loaded(web);
        Host.idle(10500);
        assertEquals(1, ((ViewGroup) web.getParent()).getChildCount());
    }

    @Test
    public void bridgeQueuesForThePageUntilLoadedMatchesCallbackIdsAndSkipsUnknownHandlers() throws Exception {
        start();
        BridgeWebView web = Host.webView(open("{\"url\":\"" + URL + "\"}"));
        // Drops the scripts from opening the page, so index 0 below is the first script after the
        // load.
        RecordingWebView.scripts.clear();
        List<String> answers = new ArrayList<>();
        web.callHandler("gsCallJS", "first", answers::add);
        web.callHandler("gsCallJS", "second", answers::add);
        assertEquals(List.of(), toPage());
        loaded(web);
        // The load first installs window.WebViewJavascriptBridge, then sends the queue in call
        // order.
        assertTrue(RecordingWebView.scripts.get(0).contains("window.WebViewJavascriptBridge"));
        List<JSONObject> sent = toPage();
        assertEquals(2, sent.size());
        assertEquals("first", sent.get(0).getString("data"));
        // Each call with a callback gets its own id starting JAVA_CB_, which a reply names to
        // reach it.
        String id1 = sent.get(0).getString("callbackId");
        String id2 = sent.get(1).getString("callbackId");
        assertFalse(id1.equals(id2));
        assertTrue(id1.startsWith("JAVA_CB_"));
        // A null callback sends the message without a callbackId, so the page cannot answer it.
        web.callHandler("gsCallJS", "third", null);
        JSONObject third = toPage().get(0);
        assertFalse(third.has("callbackId"));

        // Replies go to their own callbacks, once each; a reply to an unknown id is dropped.
        pageSends(web, new JSONArray().put(new JSONObject().put("responseId", id2).put("responseData", "B"))
                .put(new JSONObject().put("responseId", id1).put("responseData", "A"))
                .put(new JSONObject().put("responseId", id1).put("responseData", "again"))
                .put(new JSONObject().put("handlerName", "noSuchHandler").put("data", "x").put("callbackId", "JS_CB_9"))
                .toString());
        // Answers follow reply order, B before A. The second reply for id1 adds nothing, and the
        // unknown handler's JS_CB_9 gets no reply, as the empty toPage shows.
        assertEquals(List.of("B", "A"), answers);
        assertEquals(List.of(), toPage());
        List<String> nativeAnswers = new ArrayList<>();
        web.callNative("noSuchHandler", "x", nativeAnswers::add);
        web.callNative("getParams", "missing", nativeAnswers::add);
        // Two calls give one answer: the unknown name answers nothing, and getParams answers an
        // empty string for a key never saved.
        assertEquals(List.of(""), nativeAnswers);
    }
}

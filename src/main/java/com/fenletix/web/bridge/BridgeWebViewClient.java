/*
 * Handles the two points where a page's WebViewClient meets the bridge. A navigation to a URL
 * under BridgeWebView.SCHEME is swallowed and turned into a fetchQueue() call. Every finished page
 * gets the asset script, and then the startup messages are flushed. The script is read once and
 * kept in memory for later pages.
 */
package com.fenletix.web.bridge;

import android.content.Context;
import android.webkit.WebView;

import com.fenletix.web.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bridge part of a page's WebViewClient: consumes the bridge's signal URLs and puts the page
 * script (assets/fenletix_web_bridge.js) into each loaded page.
 */
public class BridgeWebViewClient {
    private static final String SCRIPT_ASSET = "fenletix_web_bridge.js";
    private final Context context;
    private final BridgeWebView webView;
    /**
     * Asset text cached after the first successful read; a failed read leaves it null, so the next
     * finished page tries the asset again.
     */
    private String script;

    public BridgeWebViewClient(Context context, BridgeWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /** True (and the page's queue is fetched) for a bridge URL, false for any other. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(BridgeWebView.SCHEME)) {
            return false;
        }
        webView.fetchQueue();
        return true;
    }

    public void onPageFinished(WebView view, String url) {
        if (script == null) {
            try (InputStream in = context.getAssets().open(SCRIPT_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                // Decodes only after all chunks are collected, so a multi-byte UTF-8 character
                // split across two 4096-byte reads stays intact.
                script = out.toString("UTF-8");
            } catch (Exception e) {
                LogUtils.e("BridgeWebViewClient: no " + SCRIPT_ASSET, e);
            }
        }
        if (script != null) {
            webView.evaluateJavascript(script, null);
        }
        // Runs after the injection so queued messages reach a page that already has the script; it
        // also runs when the script could not be read.
        webView.flushStartupMessages();
    }
}

/*
 * Wraps a page's WebView in a WebParentLayout that fills the given parent. It installs both
 * clients, handing the title callback to the chrome client first. getWebCreator and getUrlLoader
 * return this same object, so callers chain straight on to its methods.
 */
package com.fenletix.web.kit;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The WebView of a page, put into its parent inside a WebParentLayout. Its creator (layout and
 * view) and url loader are the object itself.
 */
public class GSWeb {
    private final WebParentLayout parentLayout;
    private final WebView webView;

    public GSWeb(Context context, ViewGroup parent, WebView webView, WebViewClient webViewClient,
                 WebChromeClient chromeClient, ValueCallback<String> titleReceiver) {
        this.webView = webView;
        parentLayout = new WebParentLayout(context, webView);
        // MATCH_PARENT in both directions, so the layout and the WebView inside it fill the
        // parent.
        parent.addView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(webViewClient);
        // Set before setWebChromeClient, so the receiver is already in place when the first title
        // arrives; null turns title forwarding off.
        chromeClient.titleReceiver = titleReceiver;
        webView.setWebChromeClient(chromeClient);
    }

    public GSWeb getWebCreator() {
        return this;
    }

    public GSWeb getUrlLoader() {
        return this;
    }

    public WebParentLayout getWebParentLayout() {
        return parentLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Goes back in the page's history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}

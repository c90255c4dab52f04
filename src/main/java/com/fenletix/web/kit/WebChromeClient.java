/*
 * Forwards each page title to a package-level receiver that GSWeb sets. Without a receiver, the
 * title only reaches the platform default.
 */
package com.fenletix.web.kit;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/** Chrome client of a web page; hands the page title on to the page's activity. */
public class WebChromeClient extends android.webkit.WebChromeClient {
    ValueCallback<String> titleReceiver;

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (titleReceiver != null) {
            titleReceiver.onReceiveValue(title);
        }
    }
}

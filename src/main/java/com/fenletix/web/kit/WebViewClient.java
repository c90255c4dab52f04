package com.fenletix.web.kit;

/** WebView client of a web page; the pages override what they need. */
public class WebViewClient extends android.webkit.WebViewClient {
}

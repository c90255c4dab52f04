/*
 * Template for web pages. The layout is inflated first, then subclass hooks supply the container,
 * the WebView and both clients. A GSWeb ties these together and loads the URL taken from the
 * intent. Title handling is chosen once per page: either a fixed title from the intent, or the
 * page's own titles through a callback.
 */
package com.fenletix.web.common.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenletix.web.GSWebModule;
import com.fenletix.web.kit.GSWeb;
import com.fenletix.web.kit.WebChromeClient;
import com.fenletix.web.kit.WebViewClient;

/**
 * Base of the web pages. Subclasses make their WebView before setContentView(); once the layout
 * is set, the WebView is put into getGSWebParent() and getUrl() is loaded (mGSWeb).
 * A title handed to GSWebModule.startWebWithTitle is shown instead of the page's own title.
 */
public abstract class BaseGSWebActivity extends Activity {
    protected GSWeb mGSWeb;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        final WebView webView = getWebView();
        ViewGroup parent = getGSWebParent();
        // The background colour comes from the shared GSWebModule instance, so every web page uses
        // the same colour behind its WebView.
        parent.setBackgroundColor(GSWebModule.getInstance().getBackColor());
        String title = getIntent().getStringExtra(GSWebModule.TITLE_KEY);
        boolean fixedTitle = !TextUtils.isEmpty(title);
        if (fixedTitle) {
            setTitle(webView, title);
        }
        // With a fixed title the receiver is null, so WebChromeClient drops page titles and the
        // intent's title stays; otherwise every page title received goes to setTitle.
        mGSWeb = new GSWeb(this, parent, webView, getWebViewClient(), getWebChromeClient(),
                fixedTitle ? null : pageTitle -> setTitle(webView, pageTitle));
        // getUrl() may be overridden; by default it is the intent's URL extra, which is null when
        // the extra is absent.
        mGSWeb.getUrlLoader().loadUrl(getUrl());
    }

    protected abstract ViewGroup getGSWebParent();

    protected abstract WebView getWebView();

    protected abstract WebViewClient getWebViewClient();

    protected abstract WebChromeClient getWebChromeClient();

    protected abstract void setTitle(WebView view, String title);

    protected String getUrl() {
        return getIntent().getStringExtra(GSWebModule.URL_KEY);
    }
}

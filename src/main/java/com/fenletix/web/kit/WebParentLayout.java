/*
 * FrameLayout that holds the WebView at full size. On the first main-frame failure it lazily adds
 * a full-size error TextView above the WebView. Later failures reuse that view, updating its text
 * and showing it again. Tapping it hides it and reloads the WebView.
 */
package com.fenletix.web.kit;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Holds the WebView; shows an error view over it when the page failed (tap: load again). */
public class WebParentLayout extends FrameLayout {
    private final WebView webView;
    private TextView errorView;

    public WebParentLayout(Context context, WebView webView) {
        super(context);
        this.webView = webView;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showPageMainFrameError(int errorCode, String description, String failingUrl) {
        // Created once and added after the WebView, so it is drawn on top of it.
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setGravity(Gravity.CENTER);
            errorView.setBackgroundColor(Color.WHITE);
            errorView.setTextColor(Color.DKGRAY);
            errorView.setOnClickListener(v -> {
                // Hidden before the reload so a successful reload shows the page; a new failure
                // calls this method again and shows it.
                errorView.setVisibility(View.GONE);
                webView.reload();
            });
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        errorView.setText("页面加载失败（" + errorCode + "）\n点击重新加载");
        errorView.setVisibility(View.VISIBLE);
    }
}

/*
 * Hosts a bridge-enabled web page in a full-screen activity whose toolbar can be swapped among
 * three layouts, or hidden, by the launching intent or by the page itself. onCreate builds the
 * BridgeWebView, shows a loading dialog, registers the page-callable handlers and then picks the
 * starting toolbar. The chrome and view clients built here share one timeout Runnable on a
 * main-thread Handler: progress below 100 schedules it, and a finished page cancels it, dismisses
 * the dialog and refreshes the back and forward buttons. Every close path notifies the module
 * callback, when one is set, before finishing.
 */
package com.fenletix.web;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gs.webkit.R;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.web.bridge.BridgeHandler;
import com.fenletix.web.bridge.BridgeWebView;
import com.fenletix.web.bridge.BridgeWebViewClient;
import com.fenletix.web.bridge.CallBackFunction;
import com.fenletix.web.cache.WebViewCacheInterceptor;
import com.fenletix.web.cache.WebViewCacheInterceptorInst;
import com.fenletix.web.common.BridgeWebViewRegisterHandler;
import com.fenletix.web.common.base.BaseGSWebActivity;
import com.fenletix.web.common.loading.LoadingDialog;
import com.fenletix.web.common.utils.LogUtils;
import com.fenletix.web.kit.WebChromeClient;
import com.fenletix.web.kit.WebParentLayout;
import com.fenletix.web.kit.WebViewClient;
import com.fenletix.web.notchtools.NotchTools;

import java.util.Objects;

import org.json.JSONObject;

public class BridgeTransparentCutoutsActivity extends BaseGSWebActivity implements IAction {
    /**
     * Back and forward buttons of the no-title toolbar; they are only assigned in
     * showActionBarNotitle and are null before that, which is why the progress callback checks
     * them.
     */
    private ImageView leftView;
    private ImageView rightView;
    private ImageView refreshView;
    private ImageView closeView;

    private ImageView backView;
    private ImageView rightCloseView;
    private TextView titleView;

    /**
     * Lone close button used by bar type "3"; hideActionBar looks it up, so it is set before
     * showActionTranslate reads it.
     */
    private ImageView translate_closeView;

    private BridgeWebView mBridgeWebView;

    /**
     * Both toolbar roots are looked up again on every hideActionBar call, and every show method
     * calls hideActionBar first.
     */
    private View layoutMenu;
    private View layoutMenuWithTitle;

    /**
     * A new animator is made on each refresh tap; onPageFinished cancels it so the spin stops once
     * the reload ends.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * 10 * 1000 gives a 10,000 ms wait before the timeout Runnable runs.
     */
    private final long TIME_OUT = 10 * 1000L;
    /**
     * Keeps the latest page title so showActionBar can fill titleView even when the title arrived
     * before that bar existed.
     */
    private String webViewTitle = "";

    private ViewGroup content = null;

    /**
     * Code handed to showPageMainFrameError when the timeout fires.
     */
    private int errorCode = -8;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread where the WebView and dialog
     * may be touched.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    // 超时任务
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            // 检查WebView的初始加载进度
            if (mBridgeWebView.getProgress() < 100) {
                // 停止Loading对话框的显示
                LoadingDialog.getInstance(BridgeTransparentCutoutsActivity.this).dismiss();
                // 检查当前页面URL
                String currentUrl = mBridgeWebView.getUrl();
                // The error page is shown only when the stalled page is still the one getUrl()
                // returns; a stall on any other URL just closes the dialog.
                String url = getUrl();
                if (Objects.equals(currentUrl, url)) {
                    // 主线请求超时，显示错误页面
                    errorCode = -8;
                    ((WebParentLayout) mGSWeb.getWebCreator().getWebParentLayout()).showPageMainFrameError(errorCode, "", mBridgeWebView.getUrl());
                }
            }
        }
    };

    /**
     * A re-delivered intent with data reloads the web view in place instead of opening a new
     * screen; any exception from the link is logged rather than thrown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null) { // 检查Intent是否为null
            Uri data = intent.getData();
            if (data != null) {
                try {
                    handleDeepLink(data);
                } catch (Exception e) {
                    LogUtils.e("handleDeepLink", e);
                }
            }
        }
    }

    /**
     * Reads the "url" query parameter, e.g. a link ending in ?url=X loads X through the base
     * loader.
     */
    private void handleDeepLink(Uri data) {
        String uri = data.getQueryParameter("url");
        mGSWeb.getUrlLoader().loadUrl(uri);
    }

    @Override
    public void onBackPressed() {
        // Web history is walked first; the module callback and finish run only when there is
        // nothing left to go back to.
        if (mBridgeWebView.canGoBack()) {
            mBridgeWebView.goBack();
        } else {
            if (GSWebModule.getInstance().getModuleCallback() != null) {
                GSWebModule.getInstance().getModuleCallback().closeWebView();
            }
            finish();
        }
    }


    /**
     * Caches the container in content so onPageFinished can later clear its background.
     */
    @Override
    protected ViewGroup getGSWebParent() {
        content = findViewById(R.id.container);
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent-or-floating check is limited to API 26 and later and runs before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (WebUtils.isTranslucentOrFloating(this)) {
                WebUtils.fixOrientation(this);
            }
        }
        super.onCreate(savedInstanceState);
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(this));
        mBridgeWebView = new BridgeWebView(this);

        // The orientation comes from the module setting, not from the intent.
        if (GSWebModule.getInstance().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The layout must be set before initBridgeWebView and showActionBarNotitle, because both
        // call findViewById.
        setContentView(R.layout.fenletix_activity_web);
        // Dismissed either by onPageFinished or by the timeout Runnable.
        LoadingDialog.getInstance(this).show();
        initBridgeWebView();

        // The no-title toolbar is the default; initIntentUrl may replace it right after.
        showActionBarNotitle();
        initIntentUrl();

        NotchTools.getFullScreenTools().fullScreenDontUseStatusForActivityOnCreate(this);

    }

    /**
     * A missing or empty "url_title_type_key" keeps the default bar; "4" hides it; any other value
     * goes through showTitleBar, e.g. "2" gives the titled bar.
     */
    private void initIntentUrl() {
        String urlTitleType = getIntent().getStringExtra("url_title_type_key");
        if (!TextUtils.isEmpty(urlTitleType)) {
            if (urlTitleType.equalsIgnoreCase("4")) {
                hideActionBar();
            } else {
                showTitleBar(urlTitleType);
            }
        }
    }

    /**
     * 初始化WebView
     */
    private void initBridgeWebView() {
        // 创建registerHandler
        BridgeWebViewRegisterHandler.getInstance().setInitialized(this, mBridgeWebView);
        // Shared handlers are registered before the three local ones below.
        BridgeWebViewRegisterHandler.getInstance().registerHandler();

        // Called here so the toolbar fields are looked up and hidden before any handler can switch
        // bars.
        hideActionBar();
        // The page sends the bar type as a string, using the same mapping as the intent extra.
        mBridgeWebView.registerHandler("switchBarType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showTitleBar(data);
            }
        });
        mBridgeWebView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Goes through setTitle so the title is stored as well as displayed.
                setTitle(null, data);
            }
        });

        // Expects JSON such as {"name":"a","data":"b"}, which becomes callNative("a", "b") with
        // the result relayed to the page's callback; bad JSON or a missing key throws, is
        // swallowed, and the page gets no reply.
        mBridgeWebView.registerHandler("gsInvokeNative", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String name = json.getString("name");
                    String args = json.getString("data");
                    mBridgeWebView.callNative(name, args, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            function.onCallBack(data);
                        }
                    });
                } catch (Throwable ignored) {
                }

            }
        });
    }

    private void showTitleBar(String data) {
        // String.valueOf turns null into "null", so a null type falls through to the titled bar;
        // "1" is no-title, "3" close-only, "4" hidden.
        if ("1".equals(String.valueOf(data))) {
            showActionBarNotitle();
        } else if ("3".equals(String.valueOf(data))) {
            showActionTranslate();
        } else if ("4".equals(String.valueOf(data))) {
            hideActionBar();
        } else {
            showActionBar();
        }
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        // Each update below 100 posts another copy of the timeout, which is fine because
        // removeCallbacks in onPageFinished clears every pending copy.
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 当进度小于100时，投递超时任务
                if (newProgress < 100) {
                    handler.postDelayed(timeoutRunnable, TIME_OUT);
                }
                // Buttons with no history to move through are greyed and made unclickable, and
                // restored to white once history exists.
                if (!mGSWeb.getWebCreator().getWebView().canGoBack()) {
                    if (leftView != null) {
                        leftView.setColorFilter(Color.GRAY);
                        leftView.setClickable(false);
                    }
                } else {
                    if (leftView != null) {
                        leftView.setColorFilter(Color.WHITE);
                        leftView.setClickable(true);
                    }
                }

                if (!mGSWeb.getWebCreator().getWebView().canGoForward()) {
                    if (rightView != null) {
                        rightView.setColorFilter(Color.GRAY);
                        rightView.setClickable(false);
                    }
                } else {
                    if (rightView != null) {
                        rightView.setColorFilter(Color.WHITE);
                        rightView.setClickable(true);
                    }
                }
            }
        };
    }

    @Override
    protected WebView getWebView() {
        // Returns the instance built in onCreate.
        return mBridgeWebView;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        // Wraps a BridgeWebViewClient so it gets the first chance at every URL before the base
        // client.
        return new WebViewClient() {
            BridgeWebViewClient mBridgeWebViewClient = new BridgeWebViewClient(BridgeTransparentCutoutsActivity.this, mBridgeWebView);

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String s) {
                GSLogger.d("BridgeActivity", "shouldOverrideUrlLoading1");
                if (mBridgeWebViewClient.shouldOverrideUrlLoading(webView, s)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                                                    WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String uri = request.getUrl().toString();
                    if (uri.startsWith("jkos://")) {
                        if (lookup(uri)) {
                            return true;
                        }
                    }
                    if (mBridgeWebViewClient.shouldOverrideUrlLoading(view, request.getUrl().toString())) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                LogUtils.d("FENLETIX onPageStarted：" + s);
            }

            // Forwards to the bridge client, makes the web view visible, stops the timeout and
            // refresh spin, clears the container background, closes the dialog and refreshes the
            // back and forward buttons.
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                mBridgeWebViewClient.onPageFinished(webView, url);

                mGSWeb.getWebCreator().getWebView().setVisibility(View.VISIBLE);
                handler.removeCallbacks(timeoutRunnable);
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }

                if (content != null) {
                    content.setBackgroundColor(Color.TRANSPARENT);
                }
                // 设置WebView的加载状态
                LoadingDialog.getInstance(BridgeTransparentCutoutsActivity.this).dismiss();

                if (!mGSWeb.getWebCreator().getWebView().canGoBack()) {
                    leftView.setColorFilter(Color.GRAY);
                    leftView.setClickable(false);
                } else {
                    leftView.setColorFilter(Color.WHITE);
                    leftView.setClickable(true);
                }

                if (!mGSWeb.getWebCreator().getWebView().canGoForward()) {
                    rightView.setColorFilter(Color.GRAY);
                    rightView.setClickable(false);
                } else {
                    rightView.setColorFilter(Color.WHITE);
                    rightView.setClickable(true);
                }
            }
        };
    }

    /**
     * Parses the URL as an intent URI and clears its component and selector so resolution goes
     * only by action, data and categories; the activity starts only if MATCH_DEFAULT_ONLY finds a
     * match, and any parse or start error returns false so normal handling continues.
     */
    private boolean lookup(String url) {
        try {
            PackageManager pm = getPackageManager();
            Intent wxIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            wxIntent.setComponent(null);
            wxIntent.setSelector(null);
            ResolveInfo resolveInfo = pm.resolveActivity(wxIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                startActivity(wxIntent);
                return true;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return false;
    }


    /**
     * Bar type "1": close, back, forward and refresh buttons, with listeners installed again on
     * every call.
     */
    public void showActionBarNotitle() {
        hideActionBar();
        layoutMenu.setVisibility(View.VISIBLE);
        closeView = findViewById(R.id.closeView);
        closeView.setColorFilter(Color.WHITE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        leftView = findViewById(R.id.leftView);
        leftView.setColorFilter(Color.WHITE);
        leftView.setOnClickListener(v -> {
            // back() returning false means the web view had no page to return to, so the screen
            // closes instead.
            boolean isBack = mGSWeb.back();// true表示WebView处理了该后退事件
            if (!isBack) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        rightView = findViewById(R.id.rightView);
        rightView.setColorFilter(Color.WHITE);
        rightView.setOnClickListener(v -> {
            if (mGSWeb.getWebCreator().getWebView().canGoForward()) {
                mGSWeb.getWebCreator().getWebView().goForward();
            }
        });
        refreshView = findViewById(R.id.refreshView);
        refreshView.setColorFilter(Color.WHITE);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates the icon 0 to 360 degrees over 1000 ms while the page reloads.
                rotateAnimator = ObjectAnimator.ofFloat(refreshView
                        , "rotation",
                        new float[]{0F, 360F});
                rotateAnimator.setDuration(1000L);
                rotateAnimator.start();
                mGSWeb.getWebCreator().getWebView().reload();
            }
        });

        // Sets the starting state of the nav buttons; later changes come from the two client
        // callbacks.
        if (!mGSWeb.getWebCreator().getWebView().canGoBack()) {
            leftView.setColorFilter(Color.GRAY);
            leftView.setClickable(false);
        } else {
            leftView.setColorFilter(Color.WHITE);
            leftView.setClickable(true);
        }

        if (!mGSWeb.getWebCreator().getWebView().canGoForward()) {
            rightView.setColorFilter(Color.GRAY);
            rightView.setClickable(false);
        } else {
            rightView.setColorFilter(Color.WHITE);
            rightView.setClickable(true);
        }
    }

    /**
     * Bar type other than "1", "3" and "4": back and close buttons with the stored title.
     */
    @Override
    public void showActionBar() {
        hideActionBar();
        layoutMenuWithTitle.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.backView);
        rightCloseView = findViewById(R.id.rightCloseView);
        titleView = findViewById(R.id.titleView);
        titleView.setText(webViewTitle);
        backView.setOnClickListener(v -> {
            boolean isBack = mGSWeb.back();// true表示WebView处理了该后退事件
            if (!isBack) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        rightCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
    }

    /**
     * Bar type "3": only the close button is shown.
     */
    @Override
    public void showActionTranslate() {
        hideActionBar();
        translate_closeView.setVisibility(View.VISIBLE);
        translate_closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
    }


    /**
     * The title is stored even when titleView is not yet set, so a later showActionBar displays
     * it.
     */
    @Override
    protected void setTitle(WebView view, String title) {
        webViewTitle = title;
        try {
            if (titleView != null) {
                titleView.setText(title);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides all three toolbars so that the show method calling it leaves exactly one visible, and
     * sets the fields those methods read.
     */
    @Override
    public void hideActionBar() {
        layoutMenu = findViewById(R.id.layout_menu);
        layoutMenuWithTitle = findViewById(R.id.layout_menu_with_title);
        translate_closeView = findViewById(R.id.translate_closeView);
        layoutMenu.setVisibility(View.GONE);
        layoutMenuWithTitle.setVisibility(View.GONE);
        translate_closeView.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Full-screen mode is applied again each time the window regains focus.
        if (hasFocus) {
            NotchTools.getFullScreenTools().fullScreenDontUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}

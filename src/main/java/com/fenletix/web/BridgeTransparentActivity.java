/*
 * Hosts a bridge-enabled web view in a full-screen, immersive activity whose native chrome can be
 * switched between a four-button menu bar, a titled bar, a lone close button, or nothing. onCreate
 * sets window flags and orientation, inflates the layout, shows a loading dialog, registers
 * JavaScript bridge handlers and then applies the bar style named by an intent extra. The page can
 * later change the bar or the title through the bridge. The chrome and web view clients handed to
 * the base class share a main-thread timeout: progress below 100 schedules an error page, and a
 * finished page cancels it, dismisses the dialog and refreshes the back and forward buttons. Every
 * exit path notifies the module callback before finishing.
 */
package com.fenletix.web;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import org.json.JSONObject;

public class BridgeTransparentActivity extends BaseGSWebActivity implements IAction {
    private View layoutMenu;
    private ImageView closeView;
    private ImageView leftView;
    private ImageView rightView;
    private ImageView refreshView;
    private ImageView rightCloseView;
    private View layoutMenuWithTitle;
    private ImageView backView;
    private TextView titleView;
    private ImageView translate_closeView;
    private BridgeWebView mBridgeWebView;
    private ObjectAnimator rotateAnimator;
    /**
     * Delay in milliseconds passed to postDelayed, so a stalled load shows the error page after
     * ten seconds.
     */
    private final long TIME_OUT = 10000;
    private String webViewTitle = "";
    private ViewGroup content = null;
    /**
     * Code passed to showPageMainFrameError by the timeout; it is written as -8 again before every
     * use.
     */
    private int errorCode = -8;

    /**
     * Bound to the main looper so timeoutRunnable runs on the UI thread, where it may dismiss the
     * dialog and touch views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs TIME_OUT after a progress report below 100 and rechecks progress, so a page that
     * finished in the meantime is left alone.
     */
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 检查页面加载进度，如果没有达到100%，则显示错误页面
            if (mBridgeWebView.getProgress() < 100) {
                LoadingDialog.getInstance(BridgeTransparentActivity.this).dismiss();
                // The error page appears only when the web view still shows the URL from getUrl().
                // A stalled page reached by navigating elsewhere only loses its loading dialog.
                if (Objects.equals(mBridgeWebView.getUrl(), getUrl())) {
                    errorCode = -8;
                    ((WebParentLayout) mGSWeb.getWebCreator().getWebParentLayout()).showPageMainFrameError(errorCode, "", mBridgeWebView.getUrl());
                }
            }
        }
    };


    /**
     * A relaunch carrying a data Uri reuses this activity and web view instead of creating new
     * ones. Failures while loading are logged, not rethrown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null) {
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

    private void handleDeepLink(Uri uri) {
        // Only the "url" query parameter is loaded. When it is absent, getQueryParameter yields
        // null and that null goes to loadUrl unchanged.
        mGSWeb.getUrlLoader().loadUrl(uri.getQueryParameter("url"));
    }

    @Override
    public void onBackPressed() {
        // Web history is unwound first. Only when it is empty is the module callback told and the
        // activity finished.
        if (mBridgeWebView.canGoBack()) {
            mBridgeWebView.goBack();
        } else {
            if (GSWebModule.getInstance().getModuleCallback() != null) {
                GSWebModule.getInstance().getModuleCallback().closeWebView();
            }
            finish();
        }
    }

    @Override
    protected ViewGroup getGSWebParent() {
        // Kept in a field so onPageFinished can clear this container's background once the page is
        // shown.
        content = findViewById(R.id.container);
        return content;
    }

    /**
     * Runs the getprop shell command for the given property and maps its first line to a GSLogger
     * level. It returns true only for "lv.web". A null line matches nothing, and an IOException
     * leaves currLevel at "lv.d" without setting any level; both return false.
     */
    private boolean setLogLevel(String propName) {
        String currLevel = "lv.d";
        try {
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            currLevel = input.readLine();
            if ("lv.e".equalsIgnoreCase(currLevel)) {
                GSLogger.setLogLevel(Log.ERROR);
            }
            if ("lv.d".equalsIgnoreCase(currLevel)) {
                GSLogger.setLogLevel(Log.DEBUG);
            }
            if ("lv.v".equalsIgnoreCase(currLevel)) {
                GSLogger.setLogLevel(Log.VERBOSE);
            }
            if ("lv.w".equalsIgnoreCase(currLevel)) {
                GSLogger.setLogLevel(Log.WARN);
            }
            // "lv.web" sets the same VERBOSE level as "lv.v", but it is the only value that makes
            // the method return true and so turns on web contents debugging.
            if ("lv.web".equalsIgnoreCase(currLevel)) {
                GSLogger.setLogLevel(Log.VERBOSE);
            }
        } catch (IOException e) {
        }
        return Objects.equals(currLevel, "lv.web");
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d("android version is not 8");
        // The orientation workaround runs before super.onCreate and only for translucent or
        // floating windows on API 26 and later; setRequestedOrientation is applied further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && WebUtils.isTranslucentOrFloating(this)) {
            WebUtils.fixOrientation(this);
        }

        super.onCreate(savedInstanceState);

        // Short-edges cutout mode lets content extend into a display cutout. setFullScreen sets
        // the same attribute again on API 28 and later.
        if (Build.VERSION.SDK_INT >= 28) {// 刘海屏全屏显示FLAG
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The property name is "debug." followed by this app's package name, so debugging can
            // be switched per app on a device.
            boolean debug = setLogLevel("debug." + getPackageName());
            if (debug) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // 单例初始化
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(this));
        // The web view must exist before initBridgeWebView registers handlers on it and before
        // getWebView hands it to the base class.
        mBridgeWebView = new BridgeWebView(this);
        setFullScreen();

        // 设置是竖屏还是横屏
        Boolean isPortrait = GSWebModule.getInstance().isPortrait();
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // 获取view视图
        setContentView(R.layout.fenletix_activity_web);
        // The dialog stays up until onPageFinished or timeoutRunnable dismisses it.
        LoadingDialog.getInstance(this).show();
        // This must follow setContentView, because hideActionBar, called inside, looks up the bar
        // views. The default four-button bar is shown next, and initIntentUrl may then replace it.
        initBridgeWebView();
        showActionBarNotitle();

        // 根据intent参数配置标题栏
        initIntentUrl();
    }

    /** 沉浸式全屏展示 */
    private void setFullScreen() {
        // On API 28 and later the second setSystemUiVisibility call replaces the first flag set
        // entirely. Only the light status bar and layout-fullscreen flags then remain, and the
        // immersive and hide-navigation flags are dropped.
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT >= 28) {
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            // 取消状态栏半透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 布局延伸到状态栏下方，浅色状态栏（深色图标）
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        } else {
            // 隐藏状态栏
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        // 设置布局参数
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** 根据intent参数配置actionbar */
    private void initIntentUrl() {
        // "4" hides every bar, and any other non-empty value goes through showTitleBar. A missing
        // or empty extra keeps the four-button bar shown in onCreate.
        String url_title_type_key = getIntent().getStringExtra("url_title_type_key");
        if (!TextUtils.isEmpty(url_title_type_key)) {
            if (url_title_type_key.equalsIgnoreCase("4")) {
                hideActionBar();
            } else {
                showTitleBar(url_title_type_key);
            }
        }
    }

    private void initBridgeWebView() {
        // Shared handlers are registered through the register-handler singleton first, then the
        // three handlers specific to this activity are added.
        BridgeWebViewRegisterHandler.getInstance().setInitialized(BridgeTransparentActivity.this, mBridgeWebView);
        BridgeWebViewRegisterHandler.getInstance().registerHandler();
        hideActionBar();

        // The page's value is fed straight to showTitleBar. The callback is never invoked.
        mBridgeWebView.registerHandler("switchBarType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showTitleBar(data);
            }

        });
        // Goes through setTitle so the title is stored even when the titled bar is not showing
        // yet.
        mBridgeWebView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                setTitle(null, data);
            }

        });
        // Expects JSON with string fields "name" and "data", e.g. {"name":"share","data":"{}"}. It
        // forwards them to callNative and relays the native reply to the page's callback. Bad JSON
        // or a missing field is swallowed, so the page then gets no reply at all.
        mBridgeWebView.registerHandler("gsInvokeNative", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String name = obj.getString("name");
                    String json_data = obj.getString("data");
                    mBridgeWebView.callNative(name, json_data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            function.onCallBack(data);
                        }
                    });
                } catch (Throwable ignore) {

                }
            }
        });

    }

    private void showTitleBar(String data) {
        // String.valueOf turns a null into "null", which falls to the titled bar. For example, "2"
        // also gives the titled bar, and only "1", "3" and "4" pick other styles.
        if (("1").equals(String.valueOf(data))) {// 显示左上关右三个按钮标题栏；
            showActionBarNotitle();
        } else if (("3").equals(String.valueOf(data))) {// 浮层页面
            showActionTranslate();
        } else if (("4").equals(String.valueOf(data))) {// 不显示标题栏；
            hideActionBar();
        } else {// 显示左下关标题栏
            showActionBar();
        }
    }

    @Override
    protected WebChromeClient getWebChromeClient() {

        // Each report below 100 posts another timeoutRunnable. onPageFinished uses
        // removeCallbacks, which drops every queued copy at once.
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress < 100) {
                    handler.postDelayed(timeoutRunnable, TIME_OUT);
                }

                // These null checks matter because progress can be reported before the four-button
                // bar has assigned leftView and rightView.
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
        return mBridgeWebView;
    }

    @Override
    protected WebViewClient getWebViewClient() {

        return new WebViewClient() {
            // Created once per client. It gets the first chance to consume each URL before the
            // default handling.
            BridgeWebViewClient mBridgeWebViewClient = new BridgeWebViewClient(BridgeTransparentActivity.this, mBridgeWebView);

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mBridgeWebViewClient.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    String url = request.getUrl().toString();
                    if (url.startsWith("jkos://")) {
                        if (lookup(url)) {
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
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d("FENLETIX onPageStarted：" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Lets the bridge client run its page-finished step before this activity updates
                // its own UI.
                mBridgeWebViewClient.onPageFinished(view, url);

                mGSWeb.getWebCreator().getWebView().setVisibility(View.VISIBLE);

                // Cancels every pending timeout, stops a running refresh spin and clears the
                // container's background, so a loaded page never shows the error page late.
                handler.removeCallbacks(timeoutRunnable);
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
                if (content != null) {
                    content.setBackgroundColor(Color.TRANSPARENT);
                }
                LoadingDialog.getInstance(BridgeTransparentActivity.this).dismiss();
                // Unlike onProgressChanged there is no null check here. This relies on
                // showActionBarNotitle in onCreate having assigned leftView and rightView.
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
     * Parses the URL as an intent URI and clears component and selector, so only implicit
     * resolution with MATCH_DEFAULT_ONLY can pick the target. It returns true only when an
     * activity resolved and was started. Parse or launch errors are caught and return false, so
     * the web view keeps handling the URL.
     */
    private boolean lookup(String url) {
        PackageManager pm = getPackageManager();
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hides everything, then shows the layoutMenu found by hideActionBar and wires its four
     * buttons. The back button closes the activity when mGSWeb.back() reports it had nothing to go
     * back to.
     */
    public void showActionBarNotitle() {
        hideActionBar();

        layoutMenu.setVisibility(View.VISIBLE);

        closeView = findViewById(R.id.closeView);
        closeView.setColorFilter(Color.WHITE);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        leftView = findViewById(R.id.leftView);
        leftView.setColorFilter(Color.WHITE);
        leftView.setOnClickListener(view -> {
            if (!mGSWeb.back()) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        rightView = findViewById(R.id.rightView);
        rightView.setColorFilter(Color.WHITE);
        rightView.setOnClickListener(view -> {
            if (mGSWeb.getWebCreator().getWebView().canGoForward()) {
                mGSWeb.getWebCreator().getWebView().goForward();
            }
        });
        refreshView = findViewById(R.id.refreshView);
        refreshView.setColorFilter(Color.WHITE);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a fresh one-second spin and stores it in rotateAnimator, so
                // onPageFinished can cancel the latest one when the reload completes.
                rotateAnimator = ObjectAnimator.ofFloat(refreshView, "rotation", 0f, 360f);
                rotateAnimator.setDuration(1000);
                rotateAnimator.start();

                mGSWeb.getWebCreator().getWebView().reload();
            }
        });

        // Sets the starting button state with the same rule the progress and page-finished
        // callbacks use: no history means gray and not clickable.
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
     * Shows the titled bar with the stored webViewTitle, so a title received while another bar was
     * showing appears here. Back unwinds history before closing, while the right button closes at
     * once.
     */
    @Override
    public void showActionBar() {
        hideActionBar();

        layoutMenuWithTitle.setVisibility(View.VISIBLE);

        backView = findViewById(R.id.backView);
        rightCloseView = findViewById(R.id.rightCloseView);
        titleView = findViewById(R.id.titleView);
        titleView.setText(webViewTitle);
        backView.setOnClickListener(view -> {
            if (!mGSWeb.back()) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        rightCloseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });

    }

    @Override
    public void showActionTranslate() {
        // Overlay style: every bar is hidden and only a close button is left, which notifies the
        // module callback and finishes.
        hideActionBar();

        translate_closeView.setVisibility(View.VISIBLE);

        translate_closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
    }

    @Override
    protected void setTitle(WebView view, String title) {
        // The title is stored even when titleView is still null, so showActionBar can apply it
        // later. Any exception while setting the text is ignored.
        webViewTitle = title;
        try {
            if (titleView != null) {
                titleView.setText(title);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void hideActionBar() {
        // Looks the three containers up again on every call. Each show method calls this first and
        // relies on these fields being set here, so it must run after setContentView.
        layoutMenu = findViewById(R.id.layout_menu);
        layoutMenuWithTitle = findViewById(R.id.layout_menu_with_title);
        translate_closeView = findViewById(R.id.translate_closeView);

        layoutMenu.setVisibility(View.GONE);
        layoutMenuWithTitle.setVisibility(View.GONE);
        translate_closeView.setVisibility(View.GONE);
    }
}

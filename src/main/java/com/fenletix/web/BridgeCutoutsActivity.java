package com.fenletix.web;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import com.fenletix.web.notchtools.NotchTools;
import com.fenletix.web.notchtools.core.NotchProperty;
import com.fenletix.web.notchtools.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import org.json.JSONObject;

public class BridgeCutoutsActivity extends BaseGSWebActivity implements IAction , OnNotchCallBack {

    private ImageView closeView;
    /**
     * layoutMenu, layoutMenuWithTitle and translate_closeView are only assigned in hideActionBar,
     * so every show method calls hideActionBar before touching them.
     */
    private View layoutMenu;
    private View layoutMenuWithTitle;
    private ImageView backView,rightCloseView, translate_closeView;

    private TextView titleView;

    /**
     * leftView, rightView and refreshView are only assigned in showActionBarNotitle, which
     * onCreate always calls; until then the chrome client skips them through its null checks.
     */
    private ImageView leftView, rightView,refreshView ;

    private BridgeWebView mBridgeWebView;

    private ObjectAnimator rotateAnimator;
    /**
     * Delay in milliseconds passed to postDelayed for timeoutRunnable, so a stalled load is
     * reported after ten seconds.
     */
    private final long TIME_OUT = 10000;

    private String webViewTitle = "";
    private ViewGroup content = null;
    /**
     * Passed to showPageMainFrameError; the timeout runnable sets it back to -8 before each use.
     */
    private int errorCode = -8;
    /**
     * Bound to the main looper so timeoutRunnable touches the dialog and views on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    // Shows the main-frame error page if the current page has not finished loading in time
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A page that reached 100% has finished loading, so a late-firing timeout does
            // nothing.
            if (mBridgeWebView.getProgress() < 100) {
                LoadingDialog.getInstance(BridgeCutoutsActivity.this).dismiss();
                // The error page is shown only while the WebView is still on the address returned
                // by getUrl(); a stall after navigating elsewhere only dismisses the loading
                // dialog.
                if (Objects.equals(mBridgeWebView.getUrl(), getUrl())) {
                    errorCode = -8;
                    ((WebParentLayout) mGSWeb.getWebCreator().getWebParentLayout())
                            .showPageMainFrameError(errorCode, "", mBridgeWebView.getUrl());
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch that carries a data URI loads the page named in it, and any exception is
        // logged instead of ending the activity.
        if (intent != null) {
            Uri data = intent.getData();
            if (null != data) {
                try {
                    handleDeepLink(data);
                } catch (Exception e) {
                    LogUtils.e("handleDeepLink", e);
                }
            }
        }
    }

    /**
     * Reads the "url" query parameter from the link and loads it in the current web view, so the
     * link's query must carry the full page address; a missing parameter passes null to the
     * loader.
     */
    private void handleDeepLink(Uri uri) {
        String url = uri.getQueryParameter("url");
        mGSWeb.getUrlLoader().loadUrl( url);

    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; only with no history left is the module callback told
        // to close (when one is set) before the activity finishes.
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
        // The base activity places its web view in R.id.container; the reference is also kept in
        // content so onPageFinished can clear its background.
        content = findViewById(R.id.container);
        return content;
    }

    /**
     * Runs getprop for the named system property and maps its first output line to a GSLogger
     * level: lv.e gives 6, lv.d gives 3, lv.v and lv.web give 2, and lv.w gives 5. Any other
     * value, or no output (readLine returns null), leaves the level unchanged. An IOException
     * keeps the default "lv.d" without setting a level. Returns true only when the property reads
     * exactly "lv.web".
     */
    private boolean setLogLevel(String levelStr) {
        String str = "lv.d";
        try {
            Process exec = Runtime.getRuntime().exec("getprop " + levelStr);
            str = new BufferedReader(new InputStreamReader(exec.getInputStream())).readLine();
            if ("lv.e".equalsIgnoreCase(str)) {
                GSLogger.setLogLevel(6);
            }
            if ("lv.d".equalsIgnoreCase(str)) {
                GSLogger.setLogLevel(3);
            }
            if ("lv.v".equalsIgnoreCase(str)) {
                GSLogger.setLogLevel(2);
            }
            if ("lv.w".equalsIgnoreCase(str)) {
                GSLogger.setLogLevel(5);
            }
            if ("lv.web".equalsIgnoreCase(str)) {
                GSLogger.setLogLevel(2);
            }
        } catch (IOException e) {

        }
        return Objects.equals(str, "lv.web");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtils.d("android version is 8");

        // Runs before super.onCreate and only on API 26 and later when WebUtils reports a
        // translucent or floating window, because setRequestedOrientation below is called for
        // every activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && WebUtils.isTranslucentOrFloating(this)) {
            WebUtils.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        // Sets up the shared cache interceptor singleton with a builder bound to this activity, on
        // every create.
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(this));
        // The bridge view must exist before initBridgeWebView registers handlers on it and before
        // getWebView returns it.
        mBridgeWebView = new BridgeWebView(this);
        if (GSWebModule.getInstance().isPortrait()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Must come before the toolbar methods below, which all look up their views with
        // findViewById.
        setContentView(R.layout.fenletix_activity_web);
        // Stays up until onPageFinished or timeoutRunnable dismisses it.
        LoadingDialog.getInstance(BridgeCutoutsActivity.this).show();
        initBridgeWebView();
        // The untitled menu bar is the default; initIntentUrl may then replace it based on the
        // launching intent.
        showActionBarNotitle();
        initIntentUrl();
        //适配刘海屏全屏
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this, this);
        NotchTools.getFullScreenTools().translucentStatusBar(this);
    }


    /**
     * Asks for sticky immersive mode with hidden bars. On API 28 and later a second
     * setSystemUiVisibility call replaces those flags with layout-fullscreen plus a light status
     * bar, draws a transparent status bar and lets content extend into the short-edge cutout.
     * Older versions fall back to FLAG_FULLSCREEN.
     */
    private void setFullScreen()
    {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        //兼容刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
    }
    /**
     * A missing or empty "url_title_type_key" extra keeps the untitled bar set in onCreate. "4"
     * (any case) hides every bar, and other values go to showTitleBar.
     */
    private void initIntentUrl() {
        Intent intent = getIntent();
        String barType = intent.getStringExtra("url_title_type_key");
        if (!TextUtils.isEmpty(barType)) {
            if (barType.equalsIgnoreCase("4")){
                hideActionBar();
            } else {
                showTitleBar(barType);
            }
        }
    }

    private void initBridgeWebView() {
        // The shared register-handler singleton is bound to this activity and view before it
        // registers its handlers. Page-specific handlers are added after it.
        BridgeWebViewRegisterHandler.getInstance().setInitialized(this, mBridgeWebView);
        BridgeWebViewRegisterHandler.getInstance().registerHandler();
        // Also caches the three toolbar views, which showActionBarNotitle needs right after this.
        hideActionBar();
        mBridgeWebView.registerHandler("switchBarType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page sends a bar-type string, for example "3" for the close-only button, and
                // gets no reply.
                showTitleBar(data);
            }
        });

        mBridgeWebView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                setTitle(null, data);
            }
        });

        mBridgeWebView.registerHandler("gsInvokeNative", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects JSON with string fields "name" and "data", for example
                    // {"name":"x","data":"y"}. It calls callNative with them and passes the native
                    // reply back to the page's callback. Invalid JSON or a missing field throws,
                    // the exception is swallowed, and the page gets no reply.
                    JSONObject jsonObject = new JSONObject(data);
                    String name = jsonObject.getString("name");
                    String data1 = jsonObject.getString("data");
                    mBridgeWebView.callNative(name, data1, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            function.onCallBack(data);
                        }
                    });
                } catch (Throwable e) {
                }
            }
        });
    }


    private void showTitleBar(String type) {
        // String.valueOf turns a null type into "null", so null falls through to the standard
        // titled bar instead of throwing.
        if ("1".equals(String.valueOf(type))) { //无标题
            showActionBarNotitle();
        } else if ("3".equals(String.valueOf(type))) { //叉
            showActionTranslate();
        } else if ("4".equals(String.valueOf(type))) { //无标题栏
            hideActionBar();
        } else {//标准带标题栏
            showActionBar();
        }
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        return new com.fenletix.web.kit.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Every progress event below 100 posts another timeout. onPageFinished's
                // removeCallbacks clears all pending copies at once.
                if (newProgress < 100) {
                    handler.postDelayed(timeoutRunnable, TIME_OUT);
                }

                // Back/forward buttons are recoloured on every progress event so they follow
                // history changes during a load.
                if (!mGSWeb.getWebCreator().getWebView().canGoBack()) {
                    if (leftView != null) {
                        leftView.setColorFilter(Color.GRAY);
                        leftView.setClickable(false);
                    }
                }else {
                    if (leftView != null) {
                        leftView.setColorFilter(Color.WHITE);
                        leftView.setClickable(true);
                    }
                }

                if (!mGSWeb.getWebCreator().getWebView().canGoForward()) {
                    if (rightView != null){
                        rightView.setColorFilter(Color.GRAY);
                        rightView.setClickable(false);
                    }
                }else {
                    if (rightView != null){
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

            // One bridge client per WebViewClient instance, so both shouldOverrideUrlLoading
            // overloads and onPageFinished share its state.
            BridgeWebViewClient mBridgeWebViewClient = new BridgeWebViewClient(BridgeCutoutsActivity.this, mBridgeWebView);
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge client gets the first chance at every URL; only URLs it declines
                // reach the default handling.
                if (mBridgeWebViewClient.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();

                    if (url.startsWith("jkos://")){
                        if (lookup(url)){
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
                LogUtils.d("FENLETIX onPageStarted："+s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Forwarded so the bridge client sees each finished page.
                mBridgeWebViewClient.onPageFinished(webView, s);
                mGSWeb.getWebCreator().getWebView().setVisibility(View.VISIBLE);
                // The load completed, so any pending timeout must not show the error page.
                handler.removeCallbacks(timeoutRunnable);

                if (rotateAnimator != null) {
                    // Stops the refresh icon's spin started by its click handler.
                    rotateAnimator.cancel();
                }

                if (content != null) {
                   content.setBackgroundColor(Color.TRANSPARENT);
                }

                LoadingDialog.getInstance(BridgeCutoutsActivity.this).dismiss();

                if (!mGSWeb.getWebCreator().getWebView().canGoBack()) {
                    leftView.setColorFilter(Color.GRAY);
                    leftView.setClickable(false);
                }else {
                    leftView.setColorFilter(Color.WHITE);
                    leftView.setClickable(true);
                }

                if(!mGSWeb.getWebCreator().getWebView().canGoForward()){
                    rightView.setColorFilter(Color.GRAY);
                    rightView.setClickable(false);
                }else {
                    rightView.setColorFilter(Color.WHITE);
                    rightView.setClickable(true);
                }
            }
        };
    }

    /**
     * Parses the URL as an intent: URI. It clears the component and selector so the target is
     * chosen by the intent's action, data and categories rather than an explicit class. Returns
     * true only when some activity resolves and is started; a parse error or start failure returns
     * false, so the caller tries the bridge client next.
     */
    private  boolean lookup(String packageOrURLorArgument){
        try {
            PackageManager pm = getPackageManager();
            Intent i = Intent.parseUri(packageOrURLorArgument,Intent.URI_INTENT_SCHEME);
            i.setComponent(null);
            i.setSelector(null);
            if (pm.resolveActivity(i,PackageManager.MATCH_DEFAULT_ONLY) != null){
                startActivity(i);
                return true;
            }else {
                return false;
            }
        }catch (Throwable e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the untitled menu bar and rebinds its listeners on each call. Back closes the page
     * when mGSWeb.back() returns false, and forward only acts when history allows it.
     */
    public void  showActionBarNotitle() {
        hideActionBar();

        layoutMenu.setVisibility(View.VISIBLE);

        closeView = (ImageView) findViewById(R.id.closeView);
        closeView.setColorFilter(Color.WHITE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GSWebModule.getInstance().getModuleCallback() != null){
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        leftView = (ImageView) findViewById(R.id.leftView);
        leftView.setColorFilter(Color.WHITE);
        leftView.setOnClickListener(view -> {
            if (!mGSWeb.back()){
                if (GSWebModule.getInstance().getModuleCallback() != null){
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
        rightView = (ImageView) findViewById(R.id.rightView);
        rightView.setColorFilter(Color.WHITE);
        rightView.setOnClickListener(view -> {
            if (mGSWeb.getWebCreator().getWebView().canGoForward()){
                mGSWeb.getWebCreator().getWebView().goForward();
            }
        });

        refreshView = (ImageView) findViewById(R.id.refreshView);
        refreshView.setColorFilter(Color.WHITE);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建属性动画
                rotateAnimator = ObjectAnimator.ofFloat(refreshView, "rotation", 0F, 360F);
                rotateAnimator.setDuration(1000);
                rotateAnimator.start();
                mGSWeb.getWebCreator().getWebView().reload();
            }
        });

        // Sets the initial button state; later changes come from the chrome client and
        // onPageFinished.
        if (!mGSWeb.getWebCreator().getWebView().canGoBack()) {
            leftView.setColorFilter(Color.GRAY);
            leftView.setClickable(false);
        }else {
            leftView.setColorFilter(Color.WHITE);
            leftView.setClickable(true);
        }

        if (!mGSWeb.getWebCreator().getWebView().canGoForward()){
            rightView.setColorFilter(Color.GRAY);
            rightView.setClickable(false);
        }else {
            rightView.setColorFilter(Color.WHITE);
            rightView.setClickable(true);
        }
    }

    //标准带标题栏
    @Override
    public void showActionBar() {
        hideActionBar();
        layoutMenuWithTitle.setVisibility(View.VISIBLE);

        backView = (ImageView) findViewById(R.id.backView);
        rightCloseView = (ImageView) findViewById(R.id.rightCloseView);
        titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText(webViewTitle);
        backView.setOnClickListener(view -> {
            if (!mGSWeb.back()){
                if (GSWebModule.getInstance().getModuleCallback() != null){
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });

        rightCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GSWebModule.getInstance().getModuleCallback() != null){
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
    }

    @Override
    public void showActionTranslate() {
        hideActionBar();
        translate_closeView.setVisibility(View.VISIBLE);
        translate_closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GSWebModule.getInstance().getModuleCallback() != null){
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
                finish();
            }
        });
    }

    @Override
    protected void setTitle(WebView view, String title) {
        webViewTitle = title;
        try {
            if (null != titleView)
                titleView.setText(title);
        } catch (Exception e) {
        }
    }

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
    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        notchProperty.getMarginTop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Full screen is reapplied each time the window regains focus, before the superclass
        // handles the change.
        if (hasFocus) {
            //有焦点表示可见。这样就不会出现黑屏
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}

/*
 * Base for the SDK's full-screen dialogs that cannot be cancelled by the user. onCreate sets up
 * the window and a transparent background, resets the activity's resource configuration, inflates
 * the layout from getLayoutId, then calls initView. Subclasses such as AntiBigDialog supply both
 * hooks and fill mContentText and mSureButton, which the getters expose.
 */
package com.dranenor.antiaddiction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class BaseSdkDialog extends Dialog {

    protected Activity mActivity;
    protected TextView mContentText;
    protected TextView mTitleText;
    protected SupremeCustomButton mSureButton;

    /**
     * 构造函数, 定义主题
     */
    public BaseSdkDialog(Context context) {
        // The style is looked up by resource name through ResUtils.
        this(context, ResUtils.getStyleId(context, "gs_antiaddiction_sdk_dialog_style"));
    }

    public BaseSdkDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The cast requires an Activity; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        // Neither the back key nor an outside touch closes the dialog, so it closes only when code
        // calls dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the activity's resource configuration with Configuration defaults, such as a font
     * scale of 1, so sizes do not follow the system font setting. The change applies to the
     * activity's Resources, not just to this dialog.
     */
    public static void invokeResource(Activity activity) {
        Resources resources = activity.getResources();
        Configuration originConfig = new Configuration();
        originConfig.setToDefaults();
        resources.updateConfiguration(originConfig, resources.getDisplayMetrics());
    }

    abstract void initView();

    abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Must run before setContentView, because requestWindowFeature inside it is only allowed
        // before content is added.
        navigationBarStatusBar();
        //设置成透明的背景色
        window.setBackgroundDrawableResource(android.R.color.transparent);
        invokeResource(mActivity);
        setContentView(getLayoutId());
        // Runs after the layout is set, because findViewById in initView needs the inflated views.
        initView();
    }

    public void navigationBarStatusBar() {
        // 1. 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 2. 沉浸式状态栏
        // 5.0 全透明实现
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // 3. 隐藏两个按键
        int visibility = Build.VERSION.SDK_INT >= 23 ? (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        // 4.28的刘海屏处理
        if (Build.VERSION.SDK_INT >= 28) {
            // From API 28, the window may draw into the display cutout along the short edges.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private int dp2px(int dpVal) {
        // For example, a density of 2.0 turns 16 dp into 32 px.
        return Math.round(mActivity.getResources().getDisplayMetrics().density * dpVal);
    }

    private int px2sp(int pxVal) {
        float fontScale = mActivity.getResources().getDisplayMetrics().scaledDensity;
        // For example, a scaledDensity of 3.0 turns 48 px into 16 sp.
        return Math.round(pxVal / fontScale);
    }

    public SupremeCustomButton getSureButton() {
        // Returns null until onCreate has run initView, and stays null if a subclass never binds
        // it.
        return mSureButton;
    }

    public TextView getContentText() {
        return mContentText;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

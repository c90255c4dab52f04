/*
 * Shows a full-screen, non-cancelable dialog that hosts one payment view. On first show, onCreate
 * sets up the window and inflates the container layout. It then asks DialogManager for the view
 * registered under ViewManager.PAY_SINGLE_CODE_CLASS_NAME, passes it the data map, and opens it
 * inside the container. Back presses go to that view. dismiss clears state held by
 * SdkWechatManager, PaySingleManager and DialogManager, and then destroys the view.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.third.SdkWechatManager;

import java.util.HashMap;
import java.util.Map;

public class SupremePaySingleDialog extends Dialog {

    private ViewChangeListener mListener;
    private Map<String, String> mDataMap = new HashMap();
    private BaseDialogView mCurrentView;

    private FrameLayout mViewRoot;
    private Activity mActivity;

    public SupremePaySingleDialog(Context context) {
        this(context, ResUtils.getStyleId(context, "sdk_dialog_activity"));
    }

    /**
     * The context must be an Activity, because it is cast here and kept for every later ResUtils
     * lookup; any other Context throws ClassCastException.
     */
    public SupremePaySingleDialog(Context activity, int resId) {
        super(activity, resId);
        mActivity = (Activity) activity;
    }

    /**
     * Turns a null left by setDataMap(null) back into a new empty map, so init never sends null to
     * the view.
     */
    public Map<String, String> getDataMap() {
        if (mDataMap == null) {
            mDataMap = new HashMap();
        }
        return mDataMap;
    }

    /**
     * Call this before the first show(), since onCreate runs init, which hands the map to the view
     * only once; a later replacement doesn't reach it.
     */
    public void setDataMap(Map<String, String> dataMap) {
        mDataMap = dataMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup runs before setContentView because requestWindowFeature must be called
        // before any content is added to the window.
        navigationBarStatusBar();
        ResUtils.invokeResource(mActivity);
        setContentView(ResUtils.getLayoutId(mActivity, "supreme_activity_main_layout"));
        mViewRoot = (FrameLayout) findViewById(ResUtils.getId(mActivity, "supreme_all_page_fragment_container"));
        init();
        // With cancelling off, the dialog closes only through the view's own back handling or an
        // explicit dismiss.
        setCancelable(false);
    }

    /**
     * Makes the dialog window fill the screen: there is no title, the status bar is transparent
     * from API 21, the system bars are hidden, and the window is sized to match its parent in both
     * directions.
     */
    public void navigationBarStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Hides the status and navigation bars in sticky immersive mode and lays content out
        // behind them; from API 23 the light-status-bar flag is also added so status icons draw
        // dark.
        getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 23 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // From API 28 the window may draw into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        //设置全屏显示对齐参数
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * The order matters: the view is created, then given the data map, and only then initialised
     * with its inflated layout, so init(v) can already read the data.
     */
    private void init() {
        ResUtils.invokeResource(mActivity);
        mCurrentView = DialogManager.getInstance().createView(ViewManager.PAY_SINGLE_CODE_CLASS_NAME, null);
        mCurrentView.sendData(getDataMap());
        View v = getLayoutInflater().inflate(mCurrentView.getLayoutId(), null);
        mCurrentView.init(v);
        // If the container id isn't found, the view is built and given its data but never attached
        // or opened.
        if (mViewRoot != null) {
            mViewRoot.addView(mCurrentView.getRootView());
            mCurrentView.openView();
        }
    }

    @Override
    public void onBackPressed() {
        mCurrentView.backPress();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cleanup runs after the window is gone: it resets the WeChat callback counter to 0
        // and drops the dialog and inflater references held by the managers.
        SdkWechatManager.getInstance().mWeChatCallBackCount = 0;
        PaySingleManager.getInstance().setSupremePaySingleDialog(null);
        DialogManager.getInstance().setLayoutInflater(null);
        // mCurrentView stays null if the dialog is dismissed before it was ever shown, because
        // only onCreate builds it.
        if (mCurrentView != null) {
            mCurrentView.onDestroy();
        }
    }

}

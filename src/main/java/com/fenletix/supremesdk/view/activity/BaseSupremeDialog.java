/*
 * Provides a full-screen, non-cancelable dialog base that hosts its pages in one FrameLayout
 * container, inflated by resource name. Each constructor keeps the context as the host Activity.
 * onCreate applies the immersive window setup twice: first to that Activity's window before the
 * platform creation step, then to the dialog's own window before inflating the layout. Subclasses
 * can override isOpenHardware to skip the hardware-acceleration flag, which dismiss clears again.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;

/*
*统一Activity dialog 的基类规则
*/
public abstract class BaseSupremeDialog extends Dialog {

    public BaseSupremeDialog(Context context) {
        super(context);
        // The context must be an Activity, since any other Context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
    }

    protected BaseSupremeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mActivity = (Activity) context;
    }

    public BaseSupremeDialog(Context context, int themeResId) {
        super(context, themeResId);
        mActivity = (Activity) context;
    }

    protected Activity mActivity;
    /**
     * Set to the page container in onCreate, so it stays null until onCreate has run.
     */
    protected FrameLayout mViewRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isOpenHardware()) {
            Logger.showLogD("需要开硬件加速");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            Logger.showLogD("不需要开硬件加速");
        }
        // Styles the host Activity's window first, but requestWindowFeature still targets this
        // dialog, so this runs before super.onCreate and setContentView, as Android requires for
        // window features.
        navigationBarStatusBar(true, mActivity);
        super.onCreate(savedInstanceState);
        // A null activity makes the same setup apply to the dialog's own window.
        navigationBarStatusBar(true, null);
        ResUtils.invokeResource(getContext());
        setContentView(ResUtils.getLayoutId(getContext(), "supreme_activity_main_layout"));
        mViewRoot = (FrameLayout) findViewById(ResUtils.getId(getContext(), "supreme_all_page_fragment_container"));
        // The back key and outside touches will not cancel the dialog, so closing is left to
        // explicit dismiss calls.
        setCancelable(false);
    }

    /**
     * 是否开启硬件加速
     *
     * @return true:开启硬件加速              false:不需要开硬件加速
     */
    protected boolean isOpenHardware() {
        return true;
    }

    public void navigationBarStatusBar(boolean isFull, Activity activity) {
        Window window;
        if (activity != null) {
            window = activity.getWindow();
        } else {
            window = getWindow();
        }
        // Only the dialog's title is removed, even when the styled window belongs to the activity.
        if (isFull) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 21+ the bars are made transparent, and the translucent flags are cleared so the
        // window draws the bar backgrounds itself.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Sticky immersive mode hides the status and navigation bars, and from API 23 the light
        // status bar flag is added for dark status icons.
        window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
    }

    @Override
    public void dismiss() {
        Window window = getWindow();
        if (null != window) {
            // A mask of FLAG_HARDWARE_ACCELERATED with a value of 0 clears the flag set in
            // onCreate.
            window.setFlags(0, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.dismiss();
    }
}

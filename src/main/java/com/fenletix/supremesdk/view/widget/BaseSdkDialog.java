/*
 * Shared base of the SDK's confirm dialogs. The constructor picks a dialog style by resource name.
 * onCreate then makes the window title-less, full-screen, transparent and immersive before it
 * inflates the subclass layout and calls initView to bind the protected view fields. A field stays
 * null unless the subclass's initView assigns it, so the getter for an unbound view returns null.
 * dismiss() can apply the same immersive flags to the host activity's window again.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * Base for the SDK's full-screen, non-cancelable confirm dialogs. Subclasses supply the layout
 * and bind the views they have in initView; the getters hand them to DialogManager.
 */
public abstract class BaseSdkDialog extends Dialog {

    /**
     * The host activity. Subclasses use it for resource lookups, and dismiss uses it to re-apply
     * full screen.
     */
    protected Activity mActivity;
    protected TextView mContentText;
    protected SupremeCustomButton mLeftButton;
    protected SupremeCustomButton mRightButton;
    protected SupremeCustomButton mCenterButton;
    protected ImageView mCloseImageView;
    protected RelativeLayout mCloseRl;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public BaseSdkDialog(Context context) {
        super(context, ResUtils.getStyleId(context, "sdk_dialog_activity"));
        mActivity = (Activity) context;
        // The back key and outside taps don't close it; only an explicit dismiss() does.
        setCancelable(false);
    }

    /**
     * Called from onCreate after setContentView, so findViewById already sees the subclass layout.
     */
    abstract void initView();

    /**
     * Package-private, like initView, so only classes in this package can subclass the dialog.
     */
    abstract int getLayoutId();

    /**
     * When true, dismiss() applies the full-screen immersive flags to the host activity again.
     */
    protected boolean isRefreshActivityStyleAfterDismiss() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreen(getWindow());
        // The full-size transparent window lets the layout's own backdrop cover the whole screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ResUtils.invokeResource(mActivity);
        setContentView(getLayoutId());
        initView();
    }

    private static void fullScreen(Window window) {
        // FLAG_FULLSCREEN hides the status bar on every version. From Lollipop on, the status bar
        // is also made transparent and drawn by the window itself.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Sticky immersive mode hides the status and navigation bars and lets a swipe show them
        // only briefly. The layout flags keep the content laid out as if the bars were absent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // From Android P on, content also extends into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss(), so the flags land on the activity's window once the dialog
        // window is gone. Subclasses opt in by overriding isRefreshActivityStyleAfterDismiss.
        if (isRefreshActivityStyleAfterDismiss() && mActivity != null) {
            fullScreen(mActivity.getWindow());
        }
    }

    public TextView getContentText() {
        return mContentText;
    }

    public SupremeCustomButton getLeftButton() {
        return mLeftButton;
    }

    public SupremeCustomButton getRightButton() {
        return mRightButton;
    }

    public SupremeCustomButton getCenterButton() {
        return mCenterButton;
    }

    public RelativeLayout getCloseRl() {
        return mCloseRl;
    }
}

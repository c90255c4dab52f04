/*
 * A full-screen loading dialog with no title bar and a loading indicator, which closes itself
 * after a timeout. show() starts a 10-second CountDownTimer that dismisses the dialog when it
 * finishes. showTips() cancels that timer and runs a one-second Handler countdown instead, which
 * updates a tip text and dismisses at zero. A static instance is created lazily by getInstance and
 * cleared by dismiss, so the next getInstance after a dismissal builds a new dialog. isDestroy is
 * cleared by show and set by dismiss, and it lets the countdown Runnable stop once the dialog is
 * gone.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.DialogManager;

public class LoadingDialog extends Dialog {

    private SupremeLoadingIndicatorView avLoadingIndicatorView;

    private TextView mTipsView;
    /**
     * Seconds left in the tip countdown; mRunnable decrements it once per second, and it is not
     * reset between shows.
     */
    private int mTipsValue = 10;
    private Handler mHandler;
    /**
     * True after dismiss(); mRunnable checks it so a pending tick does nothing once the dialog is
     * closed.
     */
    private boolean isDestroy = false;
    /**
     * Shared instance returned by getInstance; dismiss() sets it back to null.
     */
    private static LoadingDialog instance;
    private Context mContext;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Lazily creates the shared dialog with the first context passed; later calls ignore their
     * argument until a dismiss clears the instance.
     */
    public static LoadingDialog getInstance(Context context){
        if(instance == null){
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public LoadingDialog(Context context) {
        // The theme is looked up by resource name through ResUtils rather than by a compile-time R
        // id.
        this(context, ResUtils.getStyleId(context,"sdk_dialog_activity"));
        mContext = context;
    }

    public Context getActivityContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because Android requires requestWindowFeature to be called
        // before content is added.
        changeDialogContextFullScreenStatus();
        // Casts mContext to Activity, so every constructor must be given an Activity or onCreate
        // throws ClassCastException.
        ResUtils.invokeResource(((Activity) mContext));
        setContentView(ResUtils.getLayoutId(mContext, "supreme_dialog_loading_layout"));
        avLoadingIndicatorView = findViewById(ResUtils.getId(mContext,"supreme_view_loading_indicator"));
        mTipsView = findViewById(ResUtils.getId(mContext,"supreme_view_tips_textview"));
        mTipsView.setVisibility(View.INVISIBLE);
        // Although the dialog is marked cancelable, onBackPressed below does not call super, so
        // the back key never cancels it.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void changeDialogContextFullScreenStatus() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//为了5.0以上管用
            getWindow().setStatusBarColor(0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Hides the status and navigation bars with sticky immersive mode; from API 23 it also
        // adds LIGHT_STATUS_BAR, which asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//为了9.0以上管用
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into a display cutout on API 28+.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Stretches the window to the full screen, since the dialog theme alone does not decide
        // the size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void show() {
        // super.show() must come first: on the first show it triggers onCreate, which assigns
        // avLoadingIndicatorView, and that field is still null before then.
        super.show();
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        isDestroy = false;
        // Restarts the 10 s auto-dismiss on every show.
        countDownTimer.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the static instance here is what makes getInstance build a fresh dialog next
        // time.
        instance = null;
        isDestroy = true;
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        avLoadingIndicatorView.show();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回按钮
    }

    /**
     * Hands the timeout from countDownTimer to mRunnable, so the dialog now closes when mTipsValue
     * reaches zero instead of after the fixed 10 s.
     */
    public void showTips(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        mTipsView.setVisibility(View.VISIBLE);
        // Bound to the main looper, so both the tip text update and mRunnable run on the UI
        // thread.
        mHandler = new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                mTipsView.setText("正在登录中"+msg.what+"s");
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * 10 000 ms total with a 1 000 ms tick interval; only onFinish does anything, and it calls
     * dismiss.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before the isDestroy check, so a tick that arrives after dismissal still
            // consumes one second.
            mTipsValue--;
            if(isDestroy){
                return;
            }
            // Example: starting from 10, the first run leaves 9, reposts itself and shows "…9s";
            // at 0 it dismisses instead of posting a message.
            if(mTipsValue > 0){
                mHandler.postDelayed(this,1000);
            }else if(mTipsValue == 0){
                dismiss();
                // Also clears DialogManager's reference so it does not keep the closed dialog.
                DialogManager.getInstance().setLoadingDialog(null);
                return;
            }
            Message msg = Message.obtain();
            msg.what = mTipsValue;
            mHandler.sendMessage(msg);
        }
    };
}

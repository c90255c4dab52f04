/*
 * Shows a full-screen loading dialog, non-cancelable by default, that hosts a one-line or two-line
 * loading card inside a root container and spins the card's icon until dismissal. show() must run
 * first, because onCreate sets up the window and finds mViewRoot, which every show method then
 * fills. Each new card replaces the previous one. mShowTime is updated whenever content is shown
 * or changed, and checkTimeAndDisMiss uses it to keep the dialog visible for at least 500 ms.
 * mLoadingTextView and mLoadingContent track the current card's text for later updates.
 */
package com.fenletix.supremesdk.view.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.SdkManager;

/**
 * 等待Dialog,主要用于登陆时显示
 *
 */
public class SupremeLoadingDialog extends Dialog {
    /**
     * Container from the dialog layout; null until onCreate runs.
     */
    private FrameLayout mViewRoot;
    private LayoutInflater mLayoutInflater;
    /**
     * Wall-clock milliseconds of the last shown or changed content.
     */
    private long mShowTime;
    private Activity mActivity;

    public SupremeLoadingDialog(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity, otherwise this cast throws.
        mActivity = (Activity) context;
        mLayoutInflater = LayoutInflater.from(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public SupremeLoadingDialog(Context context) {
        this(context, ResUtils.getStyleId(context, "sdk_dialog_activity"));
    }

    public Activity getActivity() {
        if (mActivity == null) {
            // Falls back to the SDK manager's activity only when none was stored.
            mActivity = SdkManager.getInstance().getActivity();
        }
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs first.
        changeDialogContextFullScreenStatus();
        ResUtils.invokeResource(getContext());
        setContentView(getLayout());
        mViewRoot = (FrameLayout) findViewById(ResUtils.getId(getContext(), "supreme_loading_dialog_container"));
        mViewRoot.setBackgroundColor(Color.parseColor("#66000000"));
    }

    private int getLayout() {
        return ResUtils.getLayoutId(getContext(), "supreme_loading_dialog_main_layout");
    }

    private TextView mLoadingTextView;

    public void showLoginOneLineLoading(String content, boolean needBG) {
        mShowTime = System.currentTimeMillis();
        if (mLoadingTextView != null) {
            // Clears the previous card, if any, so cards never stack inside the container.
            mViewRoot.removeAllViews();
        }
        // Inflated with no parent; it is attached to mViewRoot below.
        View decorView = mLayoutInflater.inflate(ResUtils.getLayoutId(getContext(), "supreme_dialog_loading_one_line_layout"), null);
        GradientBorderLinearLayout mRl = decorView.findViewById(ResUtils.getId(getContext(), "supreme_login_dialog_one_line_rl"));
        ImageView mLeftLoadingIV = decorView.findViewById(ResUtils.getId(getContext(), "supreme_login_dialog_one_line_left_iv"));
        TextView contentTV = decorView.findViewById(ResUtils.getId(getContext(), "supreme_login_dialog_one_line_content_tv"));
        contentTV.setText(content);
        mLoadingContent = content;
        mLoadingTextView = contentTV;
        mViewRoot.addView(decorView);
        startContinuousRotateAnimation(mLeftLoadingIV);

        // With needBG true the mask color and cancel settings are left as they are, so an earlier
        // call with false stays in effect.
        if (!needBG) {
            // Fully transparent, and the dialog can then be closed by back or by an outside touch.
            mViewRoot.setBackgroundColor(Color.parseColor("#00ffffff"));
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }


    public void showLoadingOneLineWithoutMask(String content) {
        showLoginOneLineLoading(content, false);
    }


    public void showLoadingThirdLoginSupremeLoginState(String content) {
        // Acts only after a card has been shown; it reuses that card's text view and restores the
        // mask and non-cancelable state without resetting mShowTime.
        if (mLoadingTextView != null) {
            mLoadingTextView.setText(content);
            mViewRoot.setBackgroundColor(Color.parseColor("#66000000"));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private ValueAnimator mRotationAnimator;

    private void startContinuousRotateAnimation(ImageView middleLoadingIV) {
        // Cancels any earlier animator so that only one listener updates the rotation.
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
        }
        mRotationAnimator = ValueAnimator.ofFloat(0, 360 * 10); // 0到3600度
        mRotationAnimator.setDuration(5000); // 5秒完成10圈
        mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限重复
        mRotationAnimator.setInterpolator(new LinearInterpolator()); // 匀速运动
        mRotationAnimator.addUpdateListener(animation -> {
            float angle = (float) animation.getAnimatedValue();
            middleLoadingIV.setRotation(angle); // 实时设置旋转角度
        });
        mRotationAnimator.start();
    }


    public void showLoginTwoLinesLoading(String content) {
        mShowTime = System.currentTimeMillis();
        if (mLoadingTextView != null) {
            mViewRoot.removeAllViews();
        }
        View decorView = mLayoutInflater.inflate(ResUtils.getLayoutId(getContext(), "supreme_dialog_loading_two_line_layout"), null);
        TextView contentTV = decorView.findViewById(ResUtils.getId(getContext(), "supreme_login_dialog_two_line_content_tv"));
        TextView titleTV = decorView.findViewById(ResUtils.getId(getContext(), "supreme_login_dialog_two_line_title_tv"));
        ImageView mLeftLoadingIV = decorView.findViewById(ResUtils.getId(getContext(), "supreme_login_dialog_two_line_left_iv"));

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("账号:");
        ssb.append(content);

        // The span covers only the appended content; e.g. "abc" after the three-character prefix
        // gives length 6 and colors characters 3 to 6. content must not be null, since its length
        // is read here.
        ssb.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF7D17")),
                ssb.length() - content.length(),
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

// 设置到第一个TextView
        titleTV.setText(ssb);
        contentTV.setText("正在登录...");
        mLoadingContent = content;
        mLoadingTextView = contentTV;
        mViewRoot.addView(decorView);
        startContinuousRotateAnimation(mLeftLoadingIV);
    }

    /**
     * 更新dialog内容信息
     */
    public void changeContent(final String content) {
        // Restarting the timer means the 500 ms minimum counts from the latest text change.
        mShowTime = System.currentTimeMillis();
        if (mLoadingTextView != null) {
            mLoadingTextView.setText(content);
        }
    }

    /**
     * 关闭dialog，小于500ms时延迟关闭
     */
    public void checkTimeAndDisMiss() {
        long now = System.currentTimeMillis();
        // Delays the dismiss until the visible time reaches 500 ms; e.g. shown at 1000 and called
        // at 1200, it waits 1000 + 500 - 1200 = 300 ms.
        if (now - mShowTime < 500) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, mShowTime + 500 - now);
        } else {
            dismiss();
        }
    }

    private static final int DELAY_MILLIS = 1000; // 更新间隔1秒
    private static final int MSG_UPDATE_DOT = 1;
    private String mLoadingContent;
    /**
     * Bound to the main looper, so delayed dismisses and text updates run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_DOT && mLoadingTextView != null) {
                // Cycles through 0 to 3 dots; e.g. content "Loading" shows "Loading.",
                // "Loading..", "Loading...", then "Loading" again, one step per second while a
                // text view exists, re-posting itself each time.
                dotCount = (dotCount + 1) % 4;
                StringBuilder sb = new StringBuilder(mLoadingContent);
                for (int i = 0; i < dotCount; i++) {
                    sb.append(".");
                }
                mLoadingTextView.setText(sb.toString());
                sendEmptyMessageDelayed(MSG_UPDATE_DOT, DELAY_MILLIS);
            }
        }
    };

    private int dotCount = 0;


    @Override
    public void dismiss() {
        // The rotation repeats forever, so it is cancelled here or it would keep running after the
        // dialog closes.
        super.dismiss();
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
        }
    }


    private void changeDialogContextFullScreenStatus() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar for this dialog window.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 状态栏设置
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // These window calls need API 21, hence the version check.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // The light status-bar flag exists only from API 23, so older versions get the same flags
        // without it; IMMERSIVE_STICKY lets hidden bars reappear only briefly after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From API 28, lets the content extend into a display cutout on the short screen
            // edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Makes the window fill the screen so the mask covers everything behind the card.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}

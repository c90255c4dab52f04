/*
 * Shows a short text message by attaching an inflated layout to a given FrameLayout, then removes
 * it after a delay that grows with text length. show and dismissToast share one view and one
 * pending dismiss task, and tell the callback when the view appears or goes.
 */
package com.fenletix.supremesdk.view.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ToastCallBack;

public class SupremeToast {
    private FrameLayout mRootView;
    private View mParentView;
    private TextView mToastTextView;
    /**
     * Bound to the main looper so the delayed removal runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDismissRunnable;
    private ToastCallBack mToastCallBack;

    public SupremeToast(FrameLayout view, ToastCallBack toastCallBack) {
        this.mRootView = view;
        this.mToastCallBack = toastCallBack;
        initTextView();
    }

    /**
     * The null check means the layout is inflated once and reused by every show.
     */
    private void initTextView() {
        if (mToastTextView == null) {
            mParentView = LayoutInflater.from(mRootView.getContext()).inflate(ResUtils.getLayoutId(mRootView.getContext(), "supreme_toast_layout"), null);
            mToastTextView = mParentView.findViewById(ResUtils.getId(mRootView.getContext(), "supreme_toast_content_tv"));
        }
    }

    public void show(String showContent) {
        if (TextUtils.isEmpty(showContent)) {
            return;
        }
        long showTime = 1500;
        if (mToastTextView.getParent() != null) {
            mRootView.removeView(mParentView);
        }
        // Text over 25 characters keeps its first 26 and gains "...", so 40 characters become 29.
        if (showContent.length() > 25) {
            showContent = showContent.substring(0, 26) + "...";
        }

        mToastTextView.setText(showContent);

        mRootView.addView(mParentView);
        mToastCallBack.show();

        // Under 5 characters stays 1500 ms, 5 to 11 gets 2500 ms, and longer text, including any
        // truncated text, gets 3500 ms.
        if (showContent.length() >= 5 && showContent.length() <= 11) {
            showTime = 2500;
        } else if (showContent.length() > 11) {
            showTime = 3500;
        }

        // Cancelling the old task restarts the timer, so a second show is not cut short.
        if (mDismissRunnable != null) {
            mHandler.removeCallbacks(mDismissRunnable);
        }

        mDismissRunnable = () -> {
            // The parent check skips a second disMiss when the view is already gone.
            if (mParentView != null && mParentView.getParent() != null) {
                mRootView.removeView(mParentView);
                mToastCallBack.disMiss();
            }
        };

        mHandler.postDelayed(mDismissRunnable, showTime);
    }

    public void dismissToast() {
        if (mParentView != null && mParentView.getParent() != null) {
            mRootView.removeView(mParentView);
            mToastCallBack.disMiss();
        }

        mHandler.removeCallbacks(mDismissRunnable);
    }
}

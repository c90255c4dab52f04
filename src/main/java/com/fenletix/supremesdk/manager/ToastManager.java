/*
 * Shows one in-app toast at a time inside an activity's content FrameLayout, through a single
 * lazily created shared instance. If a toast is visible on the same root, the request reuses it
 * with new text. Otherwise any old toast is dismissed and a new SupremeToast is attached to the
 * new root. The toast's callback flips the showing flag and clears the stored text on dismiss, so
 * isToastShowing and getContent follow the toast's own lifecycle.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.listener.ToastCallBack;
import com.fenletix.supremesdk.view.widget.SupremeToast;

public class ToastManager {

    private SupremeToast mToast;
    /**
     * Changed only by the toast callback and cancelToast; showToast can reuse the current toast
     * only while this is true.
     */
    private boolean mToastShowing = false;
    private FrameLayout mCurrentRootView;
    private String mContent = "";

    public static ToastManager getInstance() {
        return ToastManager.ToastManagerHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * once, under JVM class-initialisation rules.
     */
    private static class ToastManagerHolder {
        private static final ToastManager INSTANCE = new ToastManager();
    }

    private ToastManager() {
    }

    public void showToast(Activity activity, String content) {
        setContent(content);
        FrameLayout frameLayout =
                ((FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content));
        showToast(frameLayout, content);
    }

    public void showToast(FrameLayout rootView, String content) {
        if (rootView == null) return;
        setContent(content);
        // Reuse needs all three conditions: a toast is showing, it was not cancelled, and the root
        // is the identical object. Another activity's content view forces a new toast.
        if (mToastShowing && mToast != null && rootView == mCurrentRootView) {
            //Toast正在显示中
            mToast.show(content);
        } else {
            //之前有Toast显示，但现在是不同的界面，先做一个清理
            if (mToast != null) {
                mToast.dismissToast();
                mToast = null;
            }
            //不同界面 或 现在没有Toast显示，新建Toast
            mToast =
                    new SupremeToast(
                            rootView,
                            new ToastCallBack() {
                                @Override
                                public void show() {
                                    setToastShowing(true);
                                }

                                @Override
                                public void disMiss() {
                                    setToastShowing(false);
                                    // Clearing the text on dismiss leaves getContent empty once no
                                    // toast is visible.
                                    setContent("");
                                }
                            });
            mToast.show(content);
            // Recorded after show so the next call can compare roots.
            mCurrentRootView = rootView;
        }
    }

    public boolean isToastShowing() {
        return mToastShowing;
    }

    public void setToastShowing(boolean toastShowing) {
        mToastShowing = toastShowing;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Clears the flag directly, without waiting for the dismiss callback.
     */
    public void cancelToast() {
        if (mToast != null) {
            mToast.dismissToast();
            mToast = null;
        }
        mToastShowing = false;
    }

    public FrameLayout getCurrentRootView() {
        return mCurrentRootView;
    }
}

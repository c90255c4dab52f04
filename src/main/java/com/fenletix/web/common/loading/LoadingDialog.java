/*
 * Progress dialog with a transparent, title-less window, kept as one static instance per Context.
 * show() arms a 10-second main-thread timer that calls dismiss(). dismiss() cancels the timer and
 * clears the static slot.
 */
package com.fenletix.web.common.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner shown while a web page loads: one per page, gone on dismiss() or after 10 s.
 */
public class LoadingDialog extends Dialog {
    private static final long AUTO_DISMISS_MS = 10000;
    private static LoadingDialog instance;

    private final Context owner;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = this::dismiss;

    public static LoadingDialog getInstance(Context context) {
        // A different Context replaces the stored dialog without dismissing the old one.
        if (instance == null || instance.owner != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    private LoadingDialog(Context context) {
        super(context);
        owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // Removing first means repeated show() calls restart the 10 s window instead of stacking
        // several timers.
        handler.removeCallbacks(autoDismiss);
        handler.postDelayed(autoDismiss, AUTO_DISMISS_MS);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(autoDismiss);
        // Clears the slot only while it still points here, so dismissing an older dialog does not
        // drop a newer one.
        if (instance == this) {
            instance = null;
        }
        super.dismiss();
    }
}

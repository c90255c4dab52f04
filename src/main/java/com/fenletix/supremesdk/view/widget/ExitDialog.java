/*
 * Two-button confirm dialog on supreme_dialog_exit_layout.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * Two-button confirm dialog (switch account, exit game, leave QR pay). The layout's own texts are
 * the exit-game ones, which createExitGameDialog keeps; the other callers set theirs.
 */
public class ExitDialog extends BaseSdkDialog {
    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    void initView() {
        // Only the content text and the left and right buttons are bound, so getCenterButton and
        // getCloseRl return null for this dialog.
        mContentText = findViewById(ResUtils.getId(mActivity, "supreme_exit_dialog_content_text"));
        mLeftButton = findViewById(ResUtils.getId(mActivity, "supreme_exit_dialog_left_button"));
        mRightButton = findViewById(ResUtils.getId(mActivity, "supreme_exit_dialog_right_button"));
    }

    @Override
    int getLayoutId() {
        return ResUtils.getLayoutId(mActivity, "supreme_dialog_exit_layout");
    }
}

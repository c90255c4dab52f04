/*
 * Confirm dialog on supreme_dialog_history_delete_layout.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * Confirm dialog for deleting a saved account: left button cancels, right button deletes.
 */
public class HistoryDialog extends BaseSdkDialog {
    public HistoryDialog(Context context) {
        super(context);
    }

    @Override
    void initView() {
        // Binds text and two buttons only; the center button and close area stay null.
        mContentText = findViewById(ResUtils.getId(mActivity, "supreme_history_dialog_content_text"));
        mLeftButton = findViewById(ResUtils.getId(mActivity, "supreme_history_dialog_left_button"));
        mRightButton = findViewById(ResUtils.getId(mActivity, "supreme_history_dialog_right_button"));
    }

    @Override
    int getLayoutId() {
        return ResUtils.getLayoutId(mActivity, "supreme_dialog_history_delete_layout");
    }
}

/*
 * A variant of the privacy dialog on BaseSdkDialog with a single center button and a close icon
 * instead of left and right buttons. It supplies its own layout and fills the inherited
 * mContentText, mCloseImageView, mCenterButton and mCloseRl fields.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

public class PrivacyNewDialog extends BaseSdkDialog {
    public PrivacyNewDialog(Context context) {
        super(context);
    }

    @Override
    void initView() {
        mContentText = findViewById(ResUtils.getId(mActivity, "supreme_login_privacy_dialog_center_content_text"));
        // The close icon and its surrounding RelativeLayout are bound separately; mCloseRl is the
        // container around the image.
        mCloseImageView = findViewById(ResUtils.getId(mActivity, "supreme_login_privacy_dialog_close_image"));
        mCenterButton = findViewById(ResUtils.getId(mActivity, "supreme_login_privacy_dialog_center_button"));
        mCloseRl = findViewById(ResUtils.getId(mActivity, "supreme_login_privacy_dialog_close_image_rl"));
    }

    @Override
    int getLayoutId() {
        return ResUtils.getLayoutId(mActivity, "supreme_dialog_privacy_new_layout");
    }

    /**
     * Opts in to the same post-dismiss activity-style refresh hook as PrivacyDialog.
     */
    @Override
    protected boolean isRefreshActivityStyleAfterDismiss() {
        return true;
    }
}

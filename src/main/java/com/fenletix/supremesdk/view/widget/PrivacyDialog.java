/*
 * A privacy consent dialog built on BaseSdkDialog. It supplies the privacy layout and binds the
 * content text and the cancel and agree buttons to the inherited fields.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

public class PrivacyDialog extends BaseSdkDialog {
    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    void initView() {
        // The ids are resolved by name through ResUtils against the inherited mActivity.
        mContentText = findViewById(ResUtils.getId(mActivity, "login_privacy_dialog_content_text"));
        mLeftButton = findViewById(ResUtils.getId(mActivity, "login_privacy_dialog_cancel_button"));
        mRightButton = findViewById(ResUtils.getId(mActivity, "login_privacy_dialog_agree_button"));
    }

    @Override
    int getLayoutId() {
        return ResUtils.getLayoutId(mActivity, "supreme_dialog_privacy_layout");
    }

    /**
     * Opts in to the base class's post-dismiss activity-style refresh hook.
     */
    @Override
    protected boolean isRefreshActivityStyleAfterDismiss() {
        return true;
    }
}

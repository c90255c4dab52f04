/*
 * Uses the big anti-addiction page layout. initView binds mContentText and mSureButton by id name,
 * leaving mTitleText null.
 */
package com.dranenor.antiaddiction;

import android.content.Context;
import android.widget.TextView;

public class AntiBigDialog extends BaseSdkDialog {
    public AntiBigDialog(Context context) {
        super(context);
    }


    @Override
    void initView() {
        mContentText = (TextView) findViewById(ResUtils.getId(mActivity,"anti_big_page_content"));
        mSureButton = (SupremeCustomButton) findViewById(ResUtils.getId(mActivity,"anti_big_page_button"));
    }

    @Override
    int getLayoutId() {
        return ResUtils.getLayoutId(mActivity,"layout_anti_page_big");
    }
}

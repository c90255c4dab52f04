/*
 * Hosts the payment pages in one dialog that shows a single page at a time, with no back stack or
 * page cache. init builds the first page named by the ViewManager. Each goToNextPage request
 * builds a brand-new page, gives it data, then swaps it into mViewRoot and opens it. backPressPage
 * does nothing, so back handling is left to the current page through onBackPressed.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.third.SdkWechatManager;

import java.util.Map;

public class SupremePayDialog extends BaseSupremeDialog {
    private BaseDialogView mCurrentView;
    private ViewChangeListener mListener;

    public SupremePayDialog(Context context) {
        this(context, ResUtils.getStyleId(context, "sdk_dialog_activity"));
    }

    public SupremePayDialog(Context context, int themeId) {
        super(context,themeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化页面设置
        initPageChangeListener();
        init();
    }

    @Override
    protected boolean isOpenHardware() {
        WindowManager.LayoutParams mParams = mActivity.getWindow().getAttributes();
        // Returns true when the host activity's window has FLAG_HARDWARE_ACCELERATED set.
        return (mParams.flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
    }

    private void initPageChangeListener() {
        mListener =  new ViewChangeListener() {
            @Override
            public void goToNextPage(String viewName,boolean isRootPage, Map<String,String> data) {
                //页面跳转逻辑
                mCurrentView = DialogManager.getInstance().createView(viewName, mListener);
                View childView = getLayoutInflater().inflate(mCurrentView.getLayoutId(),null);
                // Data is sent before init so the page can use it while setting up its views.
                mCurrentView.sendData(data);
                mCurrentView.init(childView);

                mViewRoot.removeAllViews();
                if (mViewRoot != null) {
                    navigationBarStatusBar(false,mActivity);
                    navigationBarStatusBar(false,null);
                    mViewRoot.addView(mCurrentView.getRootView());
                    mCurrentView.openView();
                }
            }

            @Override
            public void backPressPage(String viewName) {

            }
        };
    }

    private void init(){
        String className = SdkManager.getInstance().getViewManager().getViewClassName();
        // The first page is not given any data before init.
        mCurrentView = DialogManager.getInstance().createView(className, mListener);
        View childView = getLayoutInflater().inflate(mCurrentView.getLayoutId(),null);
        mCurrentView.init(childView);
        if (mViewRoot != null) {
            mViewRoot.addView(mCurrentView.getRootView());
            mCurrentView.openView();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes straight to the visible page; the dialog keeps no history of its own.
        mCurrentView.backPress();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        SdkWechatManager.getInstance().mWeChatCallBackCount = 0;
        // Clears the dialog and inflater held by DialogManager before the visible page is
        // destroyed.
        DialogManager.getInstance().setSupremePayDialog(null);
        DialogManager.getInstance().setLayoutInflater(null);
        if(mCurrentView != null){
            mCurrentView.onDestroy();
        }
    }
}

/*
 * Hosts the login flow as one dialog that swaps page views in and out of mViewRoot. Pages ask to
 * move through a ViewChangeListener created in onCreate, which routes to goToNextPageParse or
 * backPressPageParse. mViewList holds the back stack as class names, with index 0 as the root
 * page. mViewMap caches every page already shown, so a revisited page is reused and only gets new
 * data. refreshCurrentView picks or builds mCurrentView, and replaceView must then follow to
 * destroy the old page and attach and open the new one.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.third.SdkWechatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SupremeLoginDialog extends BaseSupremeDialog {

    private BaseDialogView mCurrentView;
    /**
     * Back stack of page class names; the entry at index 0 is the root, whose back button is
     * hidden.
     */
    private List<String> mViewList = new ArrayList<>();
    private ViewChangeListener mListener;
    /**
     * Pages already shown, keyed by canonical class name, so a page is built and inflated only
     * once per dialog.
     */
    private Map<String, BaseDialogView> mViewMap = new LinkedHashMap<>();


    public SupremeLoginDialog(Context context, int themeId) {
        super(context,themeId);
    }

    public SupremeLoginDialog(Context context) {
        this(context, ResUtils.getStyleId(context, "sdk_dialog_activity"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化页面设置
        initPageChangeListener();
        // The listener must exist before init, because init creates the first page with mListener.
        init();
    }

    private void initPageChangeListener() {
        mListener =  new ViewChangeListener() {
            @Override
            public void goToNextPage(String viewName,boolean isRootPage, Map<String,String> data) {
                goToNextPageParse(viewName,isRootPage,data);
            }

            @Override
            public void backPressPage(String viewName) {
                backPressPageParse(viewName);
            }
        };
    }

    @Override
    protected boolean isOpenHardware() {
        WindowManager.LayoutParams mParams = mActivity.getWindow().getAttributes();
        // Returns true when the host activity's window does not have FLAG_HARDWARE_ACCELERATED
        // set.
        return !((mParams.flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
    }

    /**
     * 跳转下一级页面
     * @param viewName  视图类的名称
     * @param isRootPage    是否为根页面，根页面会在历史记录中隐藏，返回事件会被废弃
     */
    private void goToNextPageParse(String viewName,boolean isRootPage, Map<String,String> data){
        BaseDialogView oldView = mCurrentView;
        //页面跳转逻辑
        if(isRootPage) {
            // A root jump overwrites only entry 0 of the back stack; entries after it are kept.
            refreshCurrentView(viewName,data);
            mCurrentView.setShowBackImage(false); //不能进行返回处理
            //记录历史
            mViewList.set(0, viewName);
            replaceView(mCurrentView,oldView);
            return;
        }

        jumpToSpecialPage(viewName,data);

        replaceView(mCurrentView,oldView);
    }

    /**
     * Goes back from viewName to the entry just before it, so viewName must already be in
     * mViewList. When viewName is the root, isBackToSpecialPage decides what happens instead.
     */
    private void backPressPageParse(String viewName) {
        BaseDialogView oldView = mCurrentView;
        //页面跳转逻辑
        if(mViewList.get(0).equals(viewName)) {
            isBackToSpecialPage(viewName);
            return;
        }

        int pageIndex = mViewList.indexOf(viewName);

        refreshCurrentView(mViewList.get(pageIndex - 1), new HashMap<>());
        //判断显示重置
        String currentName = mCurrentView.getClass().getCanonicalName();
        // If going back lands on the root and a saved login history exists, the stack is rebuilt
        // as [history, current], so the history page becomes the next back target. Example:
        // [Account, SmsCode] becomes [History, Account]. Entry 1 is overwritten, so no removal is
        // needed.
        if (currentName.equals(mViewList.get(0))) {
            if (isHaveHistory() && !currentName.equals(ViewManager.HISTORY_CLASS_NAME)) {
                //替换历史页面
                mViewList.set(0,ViewManager.HISTORY_CLASS_NAME);
                mViewList.set(1, mCurrentView.getClass().getCanonicalName());
                replaceView(mCurrentView, oldView);
                return;
            }else {
                mCurrentView.setShowBackImage(false);
            }
        }

        // Without history the page being left is removed; for example [Account, SmsCode] becomes
        // [Account] with the back button hidden.
        mViewList.remove(pageIndex);
        replaceView(mCurrentView, oldView);
    }

    private boolean isHaveHistory() {
        return SdkActionDelegate.getAutoHistoryModel(mActivity) != null;
    }

    /**
     * Only two root pages have a back action: bind-phone closes the dialog, and real-name returns
     * to the history login page as the new root. Any other root ignores back.
     */
    private void isBackToSpecialPage(String viewName) {
        if(viewName.equals(ViewManager.BIND_PHONE_CLASS_NAME)){
            dismiss();
            return;
        }
        if(viewName.equals(ViewManager.REAL_NAME_CLASS_NAME)) {
            BaseDialogView oldView = mCurrentView;
            //切换到登录窗口
            refreshCurrentView(ViewManager.HISTORY_CLASS_NAME,new HashMap<>());
            mCurrentView.setShowBackImage(false);
            //替换历史页面
            mViewList.set(0, ViewManager.HISTORY_CLASS_NAME);
            replaceView(mCurrentView, oldView);
        }
    }

    private void jumpToSpecialPage(String viewName, Map<String,String> data) {
        String currentName = mCurrentView.getClass().getCanonicalName();
        // Switching among account, one-tap and phone-code login replaces the current slot and
        // drops everything after it, so these pages never stack on each other. Example: [ShanYan]
        // going to Account becomes [Account], with back hidden because the slot is the root.
        if((Objects.equals(currentName, ViewManager.ACCOUNT_CLASS_NAME) && Objects.equals(viewName, ViewManager.SHAN_YAN_CLASS_NAME))
                ||(Objects.equals(currentName, ViewManager.SHAN_YAN_CLASS_NAME) && Objects.equals(viewName, ViewManager.ACCOUNT_CLASS_NAME))
                ||(Objects.equals(currentName, ViewManager.ACCOUNT_CLASS_NAME) && Objects.equals(viewName, ViewManager.PHONE_CODE_CLASS_NAME))) {
            int currentPageIndex = mViewList.indexOf(currentName);
            mViewList.set(currentPageIndex,viewName);
            if(currentPageIndex + 1 < mViewList.size()){
                mViewList.subList(currentPageIndex+1, mViewList.size()).clear();
            }

            refreshCurrentView(viewName,data);
            if(currentPageIndex == 0) {
                mCurrentView.setShowBackImage(false);
            }
        }else if(Objects.equals(currentName, ViewManager.PHONE_CODE_CLASS_NAME) && Objects.equals(viewName, ViewManager.ACCOUNT_CLASS_NAME)) {
            int currentPageIndex = mViewList.indexOf(currentName);
            // Leaving phone-code for account goes back to where the one-tap page was, if it is in
            // the stack. Example: [ShanYan, PhoneCode] becomes [Account].
            int shanYanPageIndex = checkPageInList(ViewManager.SHAN_YAN_CLASS_NAME,mViewList);
            if(shanYanPageIndex != -1 ) {
                mViewList.set(shanYanPageIndex,viewName);
                if(shanYanPageIndex + 1 < mViewList.size()) {
                    mViewList.subList(shanYanPageIndex+1, mViewList.size()).clear();
                }

                refreshCurrentView(viewName,data);
                if(shanYanPageIndex == 0) {
                    mCurrentView.setShowBackImage(false);
                }
            }else {
                mViewList.set(currentPageIndex,viewName);
                if(currentPageIndex + 1 < mViewList.size()){
                    mViewList.subList(currentPageIndex+1, mViewList.size()).clear();
                }

                refreshCurrentView(viewName,data);
                if(currentPageIndex == 0) {
                    mCurrentView.setShowBackImage(false);
                }
            }
        }else if(Objects.equals(currentName, ViewManager.SMS_CODE_CLASS_NAME) && Objects.equals(viewName, ViewManager.REAL_NAME_CLASS_NAME)) {
            //验证码登录后跳实名认证
            int currentPageIndex = mViewList.indexOf(currentName);
            // The real-name page takes the login page's slot, so back from real-name never returns
            // to code entry; later entries are left in place.
            mViewList.set(currentPageIndex,viewName);
            refreshCurrentView(viewName,data);
        }else if(Objects.equals(currentName, ViewManager.REGISTER_CLASS_NAME) && Objects.equals(viewName, ViewManager.REAL_NAME_CLASS_NAME)) {
            //注册后跳实名认证
            int currentPageIndex = mViewList.indexOf(currentName);
            mViewList.set(currentPageIndex,viewName);
            refreshCurrentView(viewName,data);
        }else if(Objects.equals(currentName, ViewManager.MORE_LOGIN_CLASS_NAME)) {
            // From the more-login page, real-name takes its slot. Any other target takes the slot
            // of the first page found among one-tap, account and phone-code, and the stack is cut
            // after it. If none of the three is present, neither the stack nor mCurrentView
            // changes.
            int moreLoginPageIndex = mViewList.indexOf(currentName);
            if(Objects.equals(viewName,ViewManager.REAL_NAME_CLASS_NAME)) {
                mViewList.set(moreLoginPageIndex,viewName);
                refreshCurrentView(viewName,data);
                return;
            }

            int shanYanPageIndex = checkPageInList(ViewManager.SHAN_YAN_CLASS_NAME,mViewList);
            if(shanYanPageIndex != -1 ) {
                mViewList.set(shanYanPageIndex,viewName);
                if(shanYanPageIndex + 1 < mViewList.size()) {
                    mViewList.subList(shanYanPageIndex+1, mViewList.size()).clear();
                }
                refreshCurrentView(viewName,data);
                return;
            }
            shanYanPageIndex = checkPageInList(ViewManager.ACCOUNT_CLASS_NAME,mViewList);
            if(shanYanPageIndex != -1 ) {
                mViewList.set(shanYanPageIndex,viewName);
                if(shanYanPageIndex + 1 < mViewList.size()) {
                    mViewList.subList(shanYanPageIndex+1, mViewList.size()).clear();
                }
                refreshCurrentView(viewName,data);
                return;
            }
            shanYanPageIndex = checkPageInList(ViewManager.PHONE_CODE_CLASS_NAME,mViewList);
            if(shanYanPageIndex != -1 ) {
                mViewList.set(shanYanPageIndex,viewName);
                if(shanYanPageIndex + 1 < mViewList.size()) {
                    mViewList.subList(shanYanPageIndex+1, mViewList.size()).clear();
                }
                refreshCurrentView(viewName,data);
            }
        }else {
            //记录历史
            mViewList.add(mViewList.size(),viewName);
            refreshCurrentView(viewName,data);
        }
    }

    /**
     * Returns the index of pageName, or -1 when it is absent.
     */
    private int checkPageInList(String pageName,List<String> viewList) {
        if(!viewList.contains(pageName)){
            return -1;
        }
        return viewList.indexOf(pageName);
    }

    //是否为之前已经打开过得窗口，打开过得窗口不需要重新初始化
    private void refreshCurrentView(String viewName, Map<String,String> data) {
        // A cached page only receives the new data; init is not run again, so its views keep their
        // earlier state.
        if(mViewMap.get(viewName) != null) {
            mCurrentView = mViewMap.get(viewName);
            mCurrentView.sendData(data);
        }else {
            // A new page gets its data before init, so init can already read it.
            ResUtils.invokeResource(mActivity);
            mCurrentView = DialogManager.getInstance().createView(viewName, mListener);
            View childView = getLayoutInflater().inflate(mCurrentView.getLayoutId(),null);
            mCurrentView.sendData(data);
            mCurrentView.init(childView);
        }
    }

    /**
     * 替换视图
     * @param pView 全新视图
     */
    public void replaceView(BaseDialogView pView, BaseDialogView oldView) {
        //保存已打开的view
        if(mViewMap.get(pView.getClass().getCanonicalName()) == null) {
            mViewMap.put(pView.getClass().getCanonicalName(),pView);
        }

        // The old page's onDestroy runs before the new page opens, which lets a page that is
        // revisited from the cache stop its work and then restart it in openView.
        mViewRoot.removeAllViews();
        if(oldView != null){
            oldView.onDestroy();
        }
        if (mViewRoot != null) {
            // Going back from SMS code to phone code, or leaving the real-name page, opens the
            // target without clearing its data.
            if((pView instanceof PhoneCodeDialogView) && (oldView instanceof SmsCodeDialogView)
                    || (oldView instanceof RealNameDialogView)){
                pView.openViewNoClearData();
            }else {
                pView.openView();
            }
            mViewRoot.addView(pView.getRootView());
        }
    }

    private void init(){
        String className = SdkManager.getInstance().getViewManager().getViewClassName();
        refreshCurrentView(className, new HashMap<>());

        //记录历史
        if(SdkManager.getInstance().getViewManager().isFirstHistoryView()){
            // When the flow starts from history, the first page is shown but the history page sits
            // beneath it as the back target.
            mViewList.add(0, ViewManager.HISTORY_CLASS_NAME);
            mViewList.add(1, className);
        }else {
            mViewList.add(0, className);
            if(mCurrentView instanceof AccountDialogView
                    || mCurrentView instanceof PhoneCodeDialogView
                    || mCurrentView instanceof ShanYanDialogView) {
                // These three entry pages are the root here, so their back button is hidden.
                mCurrentView.setShowBackImage(false);
            }
        }

        replaceView(mCurrentView, null);
    }

    /**
     * 退出
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // Resets the WeChat callback counter, destroys the visible page and empties both caches.
        // It then clears the dialog and inflater held by DialogManager, so the next login dialog
        // starts fresh.
        SdkWechatManager.getInstance().mWeChatCallBackCount = 0;
        if(mCurrentView != null){
            mCurrentView.onDestroy();
        }
        mViewMap.clear();
        mViewList.clear();
        DialogManager.getInstance().setSupremeLoginDialog(null);
        DialogManager.getInstance().setLayoutInflater(null);
    }

    /**
     * 接收Activity回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mCurrentView != null) {
            // Activity results go only to the page on screen.
            mCurrentView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 监听实体按键
     */
    @Override
    public void onBackPressed() {
        if(mCurrentView!=null)  mCurrentView.backPress();
    }
}

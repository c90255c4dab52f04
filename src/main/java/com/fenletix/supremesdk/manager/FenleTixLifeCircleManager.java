/*
 * Hooks the SDK's dialogs into the host activity's lifecycle through a callback set on the
 * FENLETIX singleton, so nothing happens until initLifeCircleListener is called. On a
 * configuration change it closes the login dialog, pay dialog and login success view when the
 * activity is in multi-window mode, or when the screen size jumps by more than 1.8 times. Activity
 * results go to the login dialog. On destroy, any open pay, loading or login dialog is dismissed.
 * The recorded width, height and orientation are shared state: setters record them, and the fold
 * check reads and updates them.
 */
package com.fenletix.supremesdk.manager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.view.activity.SupremeLoginDialog;
import com.fenletix.supremesdk.view.activity.SupremePayDialog;
import com.fenletix.supremesdk.view.widget.LoginSuccessView;

/**
 * SDK的生命周期管理器。
 * 包含Activity回调的处理
 */
public class FenleTixLifeCircleManager {

    /** 当前宽（单位DP) */
    private float currentWidthDp = 0;
    /** 当前高（单位DP) */
    private float currentHeightDp = 0;

    /** 当前横屏还是竖屏 */
    private int currentOrientation = 0;

    /**
     * 初始化活动回调监听
     */
    public void initLifeCircleListener() {
        // Registering a new adapter through setActivityCallback hands the FENLETIX singleton this
        // object to call on activity events.
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // 判断是否进入分屏
                operationSplitScreen();
                // 对于折叠屏的处理
                operationFoldScreen(newConfig);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                super.onActivityResult(requestCode, resultCode, intent);
                // The login dialog is fetched on each result rather than cached, so a result that
                // arrives while no dialog exists is dropped.
                SupremeLoginDialog loginDialog = DialogManager.getInstance().getSupremeLoginDialog();
                if (loginDialog != null) {
                    loginDialog.onActivityResult(requestCode, resultCode, intent);
                }
            }

            @Override
            public void onDestroy() {
                // Activity销毁时关闭仍存在的支付、加载及登录对话框
                if (DialogManager.getInstance().getSupremePayDialog() != null) {
                    DialogManager.getInstance().getSupremePayDialog().dismiss();
                }

                if (DialogManager.getInstance().getSupremeLoadingDialog() != null) {
                    DialogManager.getInstance().getSupremeLoadingDialog().dismiss();
                }

                if (DialogManager.getInstance().getSupremeLoginDialog() != null) {
                    DialogManager.getInstance().getSupremeLoginDialog().dismiss();
                }
            }
        });
    }

    /**
     * 对SDK视图的的操作（分屏）
     */
    private void operationSplitScreen() {
        boolean splitScreenFlag = false;
        // isInMultiWindowMode exists only from API 24 (N), so on older devices the flag stays
        // false and nothing is closed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            splitScreenFlag = FENLETIX.getInstance().getContext().isInMultiWindowMode();
            Logger.showLogD("onConfigurationChanged splitScreenFlag:" + splitScreenFlag);
        }

        // 进入分屏
        if (splitScreenFlag) {
            // 关闭Login，关闭Pay
            // 关闭成功页
            changeLoginDialog();
            changePayDialog();
            changeLoginSuccessView();
        }
    }

    /**
     * 对SDK视图的的操作（折叠屏）
     */
    private void operationFoldScreen(Configuration newConfig) {
        // The size check runs only when the new orientation equals the recorded one; the recorded
        // value starts at 0 until setCurrentOrientation changes it.
        if (currentOrientation != newConfig.orientation) {
            // 方向与记录的不一致时不做处理
            return;
        }

        // 获取当前尺寸
        float currentWidthDp = newConfig.screenWidthDp;
        // These locals shadow the fields of the same name, so the recorded values below are read
        // through the getters.
        float currentHeightDp = newConfig.screenHeightDp;
        // 根据横竖屏判断尺寸变化,尺寸变化倍数大于1.8则判定有变化
        boolean screenChangedFlag = false;
        // Only the dimension that a fold changes is compared: height in landscape, width in
        // portrait. For example, a recorded landscape height of 400 and a new one of 800 gives 800
        // > 720, so it counts as changed; 700 does not.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // With a recorded value of 0, any positive new size passes the second test, because it
            // is greater than 0 * 1.8.
            if (getCurrentHeightDp() > currentHeightDp * 1.8F || currentHeightDp > getCurrentHeightDp() * 1.8F) {
                screenChangedFlag = true;
            }
        } else {
            if (getCurrentWidthDp() > currentWidthDp * 1.8F || currentWidthDp > getCurrentWidthDp() * 1.8F) {
                screenChangedFlag = true;
            }
        }

        // 如果没有尺寸变化，那么不做操作
        if (!screenChangedFlag) {
            return;
        }

        // 尺寸有变化（这里做了重置）
        setCurrentHeightDp(currentHeightDp);
        // Both recorded sizes are replaced only after a detected change, so later changes are
        // measured against this new baseline.
        setCurrentWidthDp(currentWidthDp);

        // 关闭Login，关闭Pay
        // 关闭成功页
        changeLoginDialog();
        changePayDialog();
        changeLoginSuccessView();
    }

    /**
     * 处理登录Dialog的关闭
     */
    private void changeLoginDialog() {
        SupremeLoginDialog supremeLoginDialog = DialogManager.getInstance().getSupremeLoginDialog();
        if (supremeLoginDialog != null) {
            // The logout flag is set on the view manager before dismissing, then the global
            // callback gets code 1001 with the "login_failed" string.
            SdkManager.getInstance().getViewManager().setLogoutCall(true);
            supremeLoginDialog.dismiss();

            if (SdkManager.getInstance().getGlobalCallBack() != null) {
                SdkManager.getInstance().getGlobalCallBack().onResult(1001, ResUtils.getString(FENLETIX
                        .getInstance().getContext(), "login_failed"));
            }
        }
    }

    /**
     * 处理支付Dialog的关闭
     */
    private void changePayDialog() {
        SupremePayDialog payDialog = DialogManager.getInstance().getSupremePayDialog();
        if (payDialog != null) {
            // After dismissing, the global callback, if one is set, gets code 2002 with the
            // "pay_cancel" string.
            payDialog.dismiss();

            if (SdkManager.getInstance().getGlobalCallBack() != null) {
                SdkManager.getInstance().getGlobalCallBack().onResult(2002, ResUtils.getString(FENLETIX
                        .getInstance().getContext(), "pay_cancel"));
            }
        }
    }

    /**
     * 处理登录成功页的关闭
     */
    private void changeLoginSuccessView() {
        LoginSuccessView loginSuccessView = SdkManager.getInstance().getLoginSuccessView();
        // Unlike the dialogs, the success view comes from SdkManager, not DialogManager, and is
        // closed with closeView.
        if (loginSuccessView != null) {
            loginSuccessView.closeView();
        }
    }

    public float getCurrentWidthDp() {
        return currentWidthDp;
    }

    public void setCurrentWidthDp(float currentWidthDp) {
        this.currentWidthDp = currentWidthDp;
    }

    public float getCurrentHeightDp() {
        return currentHeightDp;
    }

    public void setCurrentHeightDp(float currentHeightDp) {
        this.currentHeightDp = currentHeightDp;
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    public void setCurrentOrientation(int currentOrientation) {
        this.currentOrientation = currentOrientation;
    }
}

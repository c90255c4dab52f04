/*
 * Shared base for the SDK presenters. It holds the view, the host activity, an optional WeChat API
 * handle and a base parameter map, and it turns login and payment result codes into view updates
 * and global SDK callbacks. init must run before requests are built: it stores the activity,
 * creates mBaseMap with appId and channelId from the SDK config, and sets up WeChat when an app id
 * is configured. Subclasses use isLogging and isPay to block repeated requests; loginCallBack and
 * payCallBack reset them. The ActivityCallBack lifecycle hooks are empty, so subclasses override
 * only the ones they need.
 */
package com.fenletix.supremesdk.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.NotchUtil;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.ScreenUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.ActivityCallBack;
import com.fenletix.supremesdk.listener.BaseView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.activity.PayDialogView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePresenter<T extends BaseView> implements ActivityCallBack {

    protected T mView;
    protected Activity mActivity;
    protected IWXAPI mWechatApi;

    /**
     * Null until init runs and recreated on each init; AccountPresenter and BindPhonePresenter
     * copy it with putAll into their own request maps rather than writing into it.
     */
    public Map<String, String> mBaseMap;

    /**
     * Set by subclasses when a login-type request starts. loginCallBack clears it as its first
     * step, so every result routed through that method reopens the guard.
     */
    public boolean isLogging = false;
    public boolean isPay = false;

    /**
     * @param view 具体的View
     */
    public BasePresenter(T view) {
        this.mView = view;
    }

    public void init(Activity activity) {

        mActivity = activity;

        mBaseMap = new HashMap<>();

        // WeChat is set up only when the config carries an app id; registerApp must be called with
        // that id before the handle can be used for WeChat calls.
        if (!SdkManager.getInstance().getConfig().getWechatAppId().isEmpty()) {
            mWechatApi = WXAPIFactory.createWXAPI(activity, SdkManager.getInstance().getConfig().getWechatAppId(), true);
            mWechatApi.registerApp(SdkManager.getInstance().getConfig().getWechatAppId());
        } else {
            Logger.showLogI("check supreme wechat login no appid");
        }
        // Only a created handle is passed to SdkWechatManager; when the app id is missing, only
        // the log line is written.
        if (mWechatApi != null) {
            SdkWechatManager.getInstance().setWechatApi(mWechatApi);
        } else {
            Logger.showLogI("check supreme wechat no init");
        }

        // Both values come from the SDK config and go out with every V1 request that copies this
        // map.
        mBaseMap.put("appId", SdkManager.getInstance().getConfig().getAppId());
        mBaseMap.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Falls back to the SDK-wide activity when init has not run yet, so toasts and dialogs still
     * have a window to attach to.
     */
    public Activity getActivity () {
        if (mActivity != null) {
            return mActivity;
        }
        return SdkManager.getInstance().getActivity();
    }

    /**
     * 登录回调
     *
     * @param code
     * @param msg
     */
    public void loginCallBack(int code, String msg) {

        // Cleared before the callback check, so a new attempt is allowed even when no global
        // callback is registered; in that case only the log line below runs.
        isLogging = false;

        if (SdkManager.getInstance().getGlobalCallBack() != null) {

            // 1000 is login success. The login data is saved for auto-login, the result is
            // reported on the UI thread, and then the cached login model is reset through
            // clearWithKeepShanYan.
            if (code == 1000) {
                // 成功后保存本地 用于自动登录
                SdkActionDelegate.saveLoginDataToLocal();
                SdkManager.getInstance().callBackRunOnUiThread(code, msg);

                SdkManager.getInstance().getLoginCachesModel().clearWithKeepShanYan();
            } else if (code == 3000) {
                mView.endLoading();
                SdkManager.getInstance().showToast(getActivity(), msg);
                DialogManager.getInstance().disMissSupremeLoginDialog();

                SdkManager.getInstance().callBackRunOnUiThread(code, msg);
            } else if (code == 1001 || code == 3001) {
                mView.endLoading();
                mView.showToast(msg);
            } else {
                mView.endLoading();
                SdkManager.getInstance().callBackRunOnUiThread(code, msg);
                mView.showToast(msg);

                SdkManager.getInstance().getLoginCachesModel().clearWithKeepShanYan();
            }
        } else {
            Logger.showLogI("not set login callback ");
        }
    }

    /**
     * 支付回调
     *
     * @param code
     * @param msg
     */
    protected void payCallBack(int code, String msg) {

        isPay = false;

        if (SdkManager.getInstance().getGlobalCallBack() != null) {
            // The view work runs on the UI thread whichever thread delivered the result; code and
            // msg are captured by the Runnable.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.endLoading();
                    // Only a PayDialogView receives the outcome; for any other view the method
                    // just ends the loading state.
                    if (mView instanceof PayDialogView) {
                        PayDialogView payView = (PayDialogView) mView;
                        // 2000 is payment success and 2002 is cancellation. A cancel is shown
                        // through the SDK toast and is not reported to the global callback, while
                        // every other code counts as failure and is reported.
                        if (code == 2000) {
                            payView.success();
                            SdkManager.getInstance().callBackRunOnUiThread(code, msg);
                        } else if (code == 2002) {
                            SdkManager.getInstance().showToast(getActivity(), msg);
                            payView.cancel();
                        } else {
                            mView.showToast(msg);
                            payView.failed();
                            SdkManager.getInstance().callBackRunOnUiThread(code, msg);
                        }
                    }
                }
            });
        } else {
            Logger.showLogE("not set pay callback ");
        }
    }

    /**
     * Slides the view in from past the right edge (horizontal) or the bottom edge (vertical),
     * fading it in over 500 ms with a decelerating curve.
     */
    public void showViewWithAnimate(View view, boolean isHorizontalRight) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        final int mDisplayWidth = outMetrics.widthPixels;
        final int mDisplayHeight = outMetrics.heightPixels;
        view.setVisibility(View.VISIBLE);
        if (isHorizontalRight) {
            // Places the view past the screen edge before the first frame is drawn. For example, a
            // 1080-pixel-wide display and a 300-pixel view start it at 1380; a view not yet laid
            // out has width 0 and starts at 1080.
            view.setTranslationX(mDisplayWidth + view.getWidth());
        } else {
            view.setTranslationY(mDisplayHeight + view.getHeight());
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fl = (float) animator.getAnimatedValue();
                // Start and target are recomputed each frame from the current size. At fraction
                // 0.5 the translation is halfway between frX and toX and alpha is 0.5, so movement
                // and fade finish together.
                float frX = isHorizontalRight ? mDisplayWidth + view.getWidth() : mDisplayHeight + view.getHeight();
                float toX = Utils.dp2px(view.getContext(), 0);
                if (isHorizontalRight) {
                    view.setTranslationX(frX + (toX - frX) * fl);
                } else {
                    view.setTranslationY(frX + (toX - frX) * fl);
                }
                view.setAlpha(fl);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后复位纵向位置并完全显示
                view.setTranslationY(Utils.dp2px(view.getContext(), 0f));
                view.setAlpha(1.0f);
            }
        });
        animator.start();
    }

    public int getPageOffSetValue() {
        int offSetHeight = (int) ScreenUtils.getInstance().getStatusBarHeight();
        // getRootWindowInsets exists only from API 23, so notch detection runs only there. On
        // older devices the status bar height is always returned; on newer ones a screen without a
        // notch gets 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isNotch = NotchUtil.IsNotchScreen(SdkManager.getInstance().getActivity(), SdkManager.getInstance().getActivity().getWindow().getDecorView().getRootWindowInsets());
            Logger.showLogD("当前设备是否为刘海屏或者打孔屏：" + isNotch);
            if (!isNotch) {
                offSetHeight = 0;
            }
        }
        return offSetHeight;
    }

    protected void showFastClick() {
        // The text comes from the fast_click_tips string resource, looked up through the current
        // or SDK activity.
        mView.showToast(ResUtils.getString(getActivity(), "fast_click_tips"));
    }
}

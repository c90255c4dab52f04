/*
 * Slides a login-success banner down over the activity's content view. The banner shows an icon
 * for the login type, the user name (phone numbers masked, long names truncated by display width)
 * and an optional switch-account link. initView inflates the banner, wires its listeners, adds it
 * to android.R.id.content and animates it in. The banner leaves through an upward swipe, a
 * 2-second timer when mWelcomeBannerStatus is 1 or -1, closeView, or the switch-account tap. Every
 * one of these exits ends in disMiss, which removes the view and clears SdkManager's reference to
 * the banner. A status of 3 skips the touch and key listeners.
 */
package com.fenletix.supremesdk.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.ThirdModel;

public class LoginSuccessView {

    private ViewGroup rootView;
    private View parentView;
    private View successView;

    private int mType;
    private String mName;
    private int mWelcomeBannerStatus;
    /**
     * Milliseconds before the automatic slide-out, used only when mWelcomeBannerStatus is 1 or -1.
     */
    private static final long DELAY_TIME = 2000;

    public LoginSuccessView(int type,String name,int welcomeBannerStatus) {
        mType = type;
        mName = name;
        mWelcomeBannerStatus = welcomeBannerStatus;
    }

    public void initView(Activity activity) {
        ResUtils.invokeResource(activity);
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Picks the layout by raw char count: names of up to 6 characters use the small layout.
        if(mName.length() <= 6){
            parentView = LayoutInflater.from(activity).inflate(
                    ResUtils.getLayoutId(activity,"supreme_login_success_small_layout"),rootView,false);
        }else{
            parentView = LayoutInflater.from(activity).inflate(
                    ResUtils.getLayoutId(activity,"supreme_login_success_layout"),
                    rootView,false);
        }
        successView = parentView.findViewById(ResUtils.getId(activity,"login_success_parent"));
        // The view was just inflated and not yet laid out, so getHeight() returns 0 and this
        // initial offset is -24 px.
        successView.setTranslationY(-(successView.getHeight() + 24));

        initParentViewListener(rootView,parentView);
        initImage(parentView,activity);
        initContent(parentView,activity);
        initChangeView(rootView,parentView,activity);

        // Added only after every child has been configured, so the banner first appears already
        // filled in.
        rootView.addView(parentView);

        showViewWithAnimate(successView);

        // Any other status, except through closeView, leaves the banner on screen until the user
        // swipes it up or taps switch-account.
        if(mWelcomeBannerStatus == 1 || mWelcomeBannerStatus == -1){
            dismissViewDelayThreeMills(rootView,parentView);
        }
    }

    private void initParentViewListener(ViewGroup group,View parentView) {
        if(mWelcomeBannerStatus == 3){
            return;
        }
        // Detects an upward swipe: ACTION_DOWN records the start Y, ACTION_MOVE records the latest
        // Y, and ACTION_UP dismisses the banner if the finger ended more than 30 px higher.
        // Returning true consumes every touch on the banner root.
        parentView.setOnTouchListener(new View.OnTouchListener() {
            private float mCurPosY; //当前触摸y坐标
            private float mPosY; //第一次触摸y坐标

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        //根据y坐标位置移动距离判断向上滑动
                        if (mCurPosY - mPosY < 0f && (Math.abs(mCurPosY - mPosY) > 30f)) {
                            dismissViewWithAnimate(group,successView);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosY = motionEvent.getY();
                        break;
                }
                return true;
            }
        });
        // Returns false, so key events are left for other handlers.
        parentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    private void initImage(View contentView,Activity activity){
        ImageView imageView = contentView.findViewById(ResUtils.getId(activity,
                "login_success_icon_image"));
        Drawable drawable;
        // Types 1 and 5 share the phone icon, 3 and 4 have their own icons, and any other type
        // starts from the account icon.
        switch (mType) {
            case 1:
                drawable = ResUtils.getDrawable(activity,"supreme_btn_phone_img");
                break;
            case 3:
                drawable = ResUtils.getDrawable(activity,"supreme_btn_qq_img");
                break;
            case 4:
                drawable = ResUtils.getDrawable(activity,"supreme_btn_wechat_img");
                break;
            case 5:
                drawable = ResUtils.getDrawable(activity,"supreme_btn_phone_img");
                break;
            default:
                drawable = ResUtils.getDrawable(activity,"supreme_btn_account_img");
                break;
        }
        // For types 6 and up, each ThirdModel whose login type matches overrides the icon, so the
        // last match wins; with no match, the account icon stays.
        if(mType >= 6){
            for(ThirdModel model : SdkManager.getInstance().getLoginThirdModels()){
                if(model.getLoginTypeInt() == mType){
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                        drawable = activity.getDrawable(model.getThirdViewResId());
                    } else{
                        drawable = activity.getResources().getDrawable(model.getThirdViewResId());
                    }
                }
            }
        }
        // ResUtils.getDrawable may yield null for a missing resource; in that case the layout's
        // own background is kept.
        if(drawable != null){
            imageView.setBackground(drawable);
        }
    }

    private void initContent(View contentView,Activity activity){
        TextView contentTv = contentView.findViewById(ResUtils.getId(activity,
                "login_success_content_text"));
        if(mType == 1 || mType == 5){
            // Assumes the name is at least 11 characters long, and a shorter one throws
            // StringIndexOutOfBoundsException. Example: "12345678901" becomes "123****8901".
            contentTv.setText(mName.substring(0,3)+"****"+ mName.substring(7,11));
        } else{
            // Width-weighted length: a 7-character CJK name scores 14, above 12, so it is cut to 6
            // characters plus "...".
            if(getChineseLength(mName) > 12){
                mName = substringByChineseLength(mName,0,12) + "...";
            }
            contentTv.setText(mName);
        }
    }

    private void initChangeView(ViewGroup group, View parent, Activity activity){
        TextView tv = parent.findViewById(ResUtils.getId(activity,
                "login_success_change_account_text"));
        if(!SdkManager.getInstance().isShowFloatWindowSwitchBt()){
            tv.setVisibility(View.GONE);
        }
        // 20 raw pixels on each side, not dp.
        increaseClickableArea(tv,20);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkManager.getInstance().switchAccount();
                // Removes the banner at once, without the slide-out animation.
                disMiss();
            }
        });
    }

    private void increaseClickableArea(final View view, final int extraPadding) {
        final View parent = (View) view.getParent();
        // Posted to the parent so the code runs after layout, when getHitRect returns real bounds.
        // A TouchDelegate set on the parent then routes touches in the enlarged rectangle to the
        // view.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= extraPadding;
                bounds.bottom += extraPadding;
                bounds.left -= extraPadding;
                bounds.right += extraPadding;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    private void dismissViewDelayThreeMills(ViewGroup group, View parent){
        // Uses the main looper, so the animation starts on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissViewWithAnimate(group,successView);
            }
        },DELAY_TIME);
    }

    public void disMiss(){
        rootView.removeView(parentView);
        SdkManager.getInstance().setLoginSuccessView(null);
    }

    private void dismissViewWithAnimate(ViewGroup group,final View view){
        if(view == null || group == null){
            return;
        }
        float start = view.getTranslationY();
        // Slides from the current offset to a fixed -400 px, regardless of the view's height, over
        // 800 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,"translationY",start,
                -400);
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens only after the animation completes, so the banner is visible for
                // the whole slide-out.
                disMiss();
            }
        });
        animator.start();
    }

    private void showViewWithAnimate(final View view){
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(-view.getHeight());
        // Drives translation and alpha from one 0→1 fraction over 400 ms: the Y offset goes from
        // -height to +24 dp and alpha goes from 0 to 1.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            // Read on every frame, so once the view is laid out the start uses its measured height
            // instead of 0.
            float start = -view.getHeight();
            float end = Utils.dp2px(view.getContext(), 24);
            view.setTranslationY(start + (end - start) * animatedValue);
            view.setAlpha(animatedValue);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final offset and opacity in case the last frame did not land exactly on
                // 1.
                view.setTranslationY(Utils.dp2px(view.getContext(), 24));
                view.setAlpha(1);
            }
        });
        animator.start();
    }

    /**
     * The guard returns early when initView has not run. The work is posted to the main looper, so
     * closeView can be called from any thread; note that it animates parentView rather than
     * successView.
     */
    public void closeView(){
        if(rootView == null || parentView == null){
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissViewWithAnimate(rootView,parentView);
            }
        });
    }

    private int getChineseLength(String str) {
        int valueLength = 0;
        for (int i = 0; i < str.length(); i++) {
            char temp = str.charAt(i);
            // Counts characters in U+4E00–U+9FA5 as width 2 and everything else as 1. Example:
            // "ab张三" gives 1+1+2+2 = 6.
            if (((Character.isLetter(temp) && temp <= 'z' && temp >= 'A') || (!String.valueOf(temp).matches("[\u4e00-\u9FA5]")))) {
                valueLength += 1;
            } else {
                valueLength += 2;
            }
        }
        return valueLength;
    }

    /**
     * Returns the shortest prefix from a whose weighted width reaches b, which can exceed b by
     * one. Example: "a" followed by six CJK characters has running widths 1,3,5,7,9,11,13, so all
     * 7 characters are kept for b = 12.
     */
    private String substringByChineseLength(String s, int a, int b) {
        int end = 0;
        int totalLength = 0;
        for (int i = a; i < s.length(); i++) {
            char temp = s.charAt(i);
            if ((Character.isLetter(temp) && temp <= 'z' && temp >= 'A') || (!String.valueOf(temp).matches("[\u4E00-\u9Fa5]"))) {
                totalLength += 1;
            } else {
                totalLength += 2;
            }
            if (totalLength >= b) {
                end = i + 1;
                break;
            }
        }
        // If the width never reaches b, end stays 0 and an empty string is returned.
        return s.substring(a, end);
    }
}

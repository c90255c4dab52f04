/*
 * Shared base for the login dialog pages. It drives a second presenter, mNPresenter, and returns
 * false from initPresenter so the base presenter is never initialised or destroyed. initChildView
 * binds the common widgets by resource name and wires the privacy checkbox, which stores its state
 * in SharedPreferences and SdkManager. It also picks the privacy text by class name and sets up
 * the back and close buttons. The login-method checks combine configured app ids with the login
 * switch model, and the loading overrides clear the presenter's isLogging flag.
 * goToDifferentPageOrCallLogin maps a third-party login type to a page or a presenter login call.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.BaseLoginPresenter;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.agreement.utils.LinkMovementMethodOverride;

import java.util.HashMap;

/**
 * The raw BaseDialogView supertype leaves mPresenter untyped; the typed NP presenter is the one
 * these pages use.
 */
public abstract class BaseLoginDialogView<V extends BaseLoginView, NP extends BaseLoginPresenter<V>> extends BaseDialogView implements BaseLoginView {
    /**
     * Must be assigned in createPresenter, because init calls initNPresenter right after it and
     * dereferences this field.
     */
    protected NP mNPresenter;

    // 用户是否勾选协议
    protected boolean mCheckedPrivacy = false;

    protected TextView mLogoTextview;

    protected CheckBox mPrivacyCheckBox;
    protected TextView mPrivacyText;
    private LinearLayout mPrivacyLinearLayout;

    protected ImageView mWechatButton;
    protected ImageView mQQLoginButton;

    protected RelativeLayout mBackRl;
    protected RelativeLayout mCloseRl;
    protected ImageView mBackImageView;
    protected ImageView mCloseImageView;

    /**
     * A link span that records the account event named by choosePage, then opens the URL with
     * ACTION_VIEW from the stored activity.
     */
    public static class MyUrlSpan extends URLSpan {
        private String url;
        private String choosePage;
        private Activity mActivity;

        public MyUrlSpan(String url, String choosePage, Activity activity) {
            super(url);
            this.url = url;
            this.choosePage = choosePage;
            this.mActivity = activity;
        }

        public MyUrlSpan(Parcel src, String url) {
            super(src);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Clearing focus and the background removes the highlight the click left on the text
            // view.
            widget.clearFocus();
            widget.setBackgroundColor(Color.TRANSPARENT);
            ActionEventManager.sendAccountEvent(choosePage, "0", ActionEventManager.getEventRespData());
            // Any failure to start the viewer, such as no app handling the URL, is ignored.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (Exception e) {
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the superclass applies link styling, so the underline it adds is removed.
            ds.setUnderlineText(false);
        }
    }

    protected boolean showCloseImage() {
        return true;
    }

    /**
     * Follows the base flag, which the setShowBackImage override below also updates.
     */
    protected boolean showBackImage() {
        return isShowBackImage();
    }

    protected String getViewName() {
        return getClass().getCanonicalName();
    }

    protected String getPageTitle() {
        return "登录";
    }

    protected boolean hasQQLogin() {
        // QQ is offered only when both a QQ app id is configured and the switch model allows it;
        // WeChat below follows the same rule.
        boolean hasQQSdk = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());
        boolean hasQQLogin = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen();
        return hasQQSdk && hasQQLogin;
    }

    protected boolean hasWechatLogin() {
        boolean hasWeChatSdk = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());
        boolean hasWeChatLogin = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isWechatLoginOpen();
        return hasWeChatSdk && hasWeChatLogin;
    }

    protected boolean hasSmsLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isSmsLoginOpen();
    }


    protected boolean hasAccountLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isPwdLoginOpen();
    }

    @Override
    public void init(View rootView) {
        super.init(rootView);
    }

    @Override
    protected void initNPresenter() {
        mNPresenter.init(getActivity());
    }

    @Override
    protected boolean initPresenter() {
        return false;
    }

    @Override
    void initChildView(final View rootView) {
        // Views are resolved by resource name, and those missing from a layout come back null.
        // Only mBackRl and mCloseRl are used without a null check, so every layout must contain
        // them.
        mPrivacyCheckBox = (CheckBox) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_privacy_checkbox"));
        mPrivacyText = (TextView) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_privacy_textview"));
        mBackImageView = (ImageView) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image"));
        mLogoTextview = (TextView) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_logo"));
        mCloseImageView = (ImageView) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_close_image"));
        mBackRl = (RelativeLayout) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image_rl"));
        mCloseRl = (RelativeLayout) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_close_image_rl"));

        // 展示登录
        if (mLogoTextview != null) {
            try{
                // If a logo drawable exists it replaces the title text. If it is missing or the
                // lookup throws, the page title is shown.
                Drawable companyLogo = ResUtils.getDrawable(getActivity(), "supreme_login_logo_backup");
                if (companyLogo != null) {
                    mLogoTextview.setText("");
                    mLogoTextview.setBackground(companyLogo);
                } else {
                    mLogoTextview.setText(getPageTitle());
                }
            }catch (Exception e){
                mLogoTextview.setText(getPageTitle());
            }
        }

        if (mPrivacyCheckBox != null) {
            // 增大复选框的可点击区域
            increaseClickableArea(mPrivacyCheckBox, 800);
            mPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle follows mCheckedPrivacy, not isChecked, so the field must track
                    // the checkbox. The one-click page stores under "shanyan_privacy" and every
                    // other page under "login_other_privacy".
                    if (mCheckedPrivacy) {
                        if (ViewManager.SHAN_YAN_CLASS_NAME.equals(getViewName())) {
                            SpUtils.setSpBoolean(getActivity(), "shanyan_privacy", false);
                            SdkManager.getInstance().setShanYanPrivacyCheck(false);
                        } else {
                            SpUtils.setSpBoolean(getActivity(), "login_other_privacy", false);
                            SdkManager.getInstance().setLoginOtherPrivacyCheck(false);
                        }
                        mCheckedPrivacy = false;
                        mPrivacyCheckBox.setBackgroundResource(ResUtils.getDrawableId(getActivity(), "supreme_btn_disagree_img"));
                    } else {
                        if (ViewManager.SHAN_YAN_CLASS_NAME.equals(getViewName())) {
                            SpUtils.setSpBoolean(getActivity(), "shanyan_privacy", true);
                            SdkManager.getInstance().setShanYanPrivacyCheck(true);
                        } else {
                            SpUtils.setSpBoolean(getActivity(), "login_other_privacy", true);
                            SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
                        }
                        mCheckedPrivacy = true;
                        mPrivacyCheckBox.setBackgroundResource(ResUtils.getDrawableId(getActivity(), "supreme_btn_agree_img"));
                        // The privacyChecked hook runs only on the change to checked.
                        privacyChecked();

                    }
                }
            });

        }

        if (mPrivacyText != null) {
            // The simple class name picks the event name sent on privacy clicks; other classes get
            // no privacy content from here.
            String simpleName = getClass().getSimpleName();
            if (simpleName.equals("AccountDialogView")) {
                changePrivacyContent("", "",
                        "event_login_pass_privacy_click");
            } else if (simpleName.equals("RegisterDialogView")) {
                changePrivacyContent("", "", "event_regist_privacy_click");
            } else if (simpleName.equals("PhoneCodeDialogView")) {
                changePrivacyContent("", "", "event_login_phone_privacy_click");
            } else if (simpleName.equals("ShanYanDialogView")) {
                changePrivacyContent("", "", "event_login_oneclick_privacy_click");
            }

        }

        if (mBackImageView != null && !showBackImage()) {
            // 隐藏返回图标
            mBackImageView.setVisibility(View.GONE);
        }

        mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only GONE blocks the click; an INVISIBLE icon still lets backClick run.
                if (mBackImageView.getVisibility() == View.GONE) {
                    return;
                }
                backClick();
            }
        });

        if (mCloseImageView != null && !showCloseImage()) {
            // 隐藏关闭图标
            mCloseImageView.setVisibility(View.GONE);
        }

        mCloseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseImageView.getVisibility() == View.GONE) {
                    return;
                }
                // Closing dismisses the login dialog and reports code 1002 to the global callback.
                // The message is the localized cancel string, or an empty string if none is found.
                DialogManager.getInstance().disMissSupremeLoginDialog();
                String supremeLoginCancel = ResUtils.getString(getActivity(), "supreme_login_cancel");
                supremeLoginCancel = TextUtils.isEmpty(supremeLoginCancel) ? "" : supremeLoginCancel;
                SdkManager.getInstance().getGlobalCallBack().onResult(1002, supremeLoginCancel);
            }
        });

    }

    @Override
    public void setShowBackImage(boolean showBackImage) {
        // Only false has an effect here; passing true does not make the icon visible again.
        if (mBackImageView != null && !showBackImage) {
            mBackImageView.setVisibility(View.INVISIBLE);
        }
        super.setShowBackImage(showBackImage);
    }

    protected void privacyClick() {

    }

    protected void backClick() {
        backPress();
    }

    protected void privacyChecked() {

    }

    protected void changeButtonBackground(Button button, String backgroundName) {
        if (null == button) { //资源包没有该控件
            return;
        }
        // Only tries to load the shared background drawable by name and returns on failure; the
        // button is left unchanged.
        try{
            ResUtils.getDrawable(getActivity(), "supreme_bg_loginview_img");
        }catch (Exception e){
          return;
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // 登录
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mNPresenter.isLogging = false;
            }
        }, 1500);
    }

    @Override
    public void startLoadingWitchContent(String title, int type) {
        super.startLoadingWitchContent(title, type);
        // However the shared loading dialog is dismissed, the isLogging flag is cleared.
        DialogManager.getInstance().getSupremeLoadingDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mNPresenter.isLogging = false;
            }
        });
    }

    @Override
    public void endLoading() {
        super.endLoading();
        DialogManager.getInstance().dismissSupremeDialog();
        // Ending a load also resets the WeChat callback counter.
        SdkWechatManager.getInstance().mWeChatCallBackCount = 0;
    }

    @Override
    public void showRealNamePage() {
        mListener.goToNextPage(ViewManager.REAL_NAME_CLASS_NAME, false, new HashMap<>());
    }

    @Override
    public void onDestroy() {
        // The base call skips mPresenter because initPresenter is false here; the NP presenter is
        // then destroyed separately.
        super.onDestroy();
        if (mNPresenter != null) {
            mNPresenter.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mNPresenter != null) {
            mNPresenter.onActivityResult(requestCode, resultCode, data);
        }
        if (mPresenter != null) {
            mNPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showDialogPrivacyContent(String appendContent, String appendUrl) {
    }

    protected void changePrivacyContent(String appendContent, String appendUrl, String fromPage) {
        // The model puts a clickable "同意 " before the agreement text, and the presenter builds the
        // styled text from it.
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        privacyContentModel.setAppendContent(appendContent);
        privacyContentModel.setPreContent("同意 ");
        privacyContentModel.setAppendUrl(appendUrl);
        privacyContentModel.setFromPage(fromPage);
        privacyContentModel.setPreContentClickable(true);

        ClickableSpan spanPre = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!mCheckedPrivacy) {
                    // Calling setChecked fires the checkbox listener, which updates the stored
                    // state and mCheckedPrivacy.
                    mPrivacyCheckBox.setChecked(true);
                    privacyChecked();
                } else {
                    mPrivacyCheckBox.setChecked(false);
                }
            }
        };

        SpannableStringBuilder spannableStringBuilder = mNPresenter.createPrivacySpannableStringBuilder(privacyContentModel, spanPre);
        if (mPrivacyText != null) {
            mPrivacyText.setBackgroundResource(android.R.color.transparent);
            mPrivacyText.setText(spannableStringBuilder);
            mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
            // The touch handler is set right away, and set again on each layout pass where the
            // text wraps past one line.
            mPrivacyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mPrivacyText != null && mPrivacyText.getLineCount() > 1) {
                        mPrivacyText.setOnTouchListener(new LinkMovementMethodOverride());
                    }
                }
            });
            mPrivacyText.setOnTouchListener(new LinkMovementMethodOverride());
        } else {
            Logger.showLogI("privacy text no init");
        }
    }

    /**
     * Types 1 and 5 open the one-click page if it is enabled, or the phone-code page otherwise.
     * Type 2 opens account login, 3 starts QQ and 4 starts WeChat. Any other type calls the
     * model's own click listener with a null view, if it has one.
     */
    public void goToDifferentPageOrCallLogin(ThirdModel thirdModel) {
        int loginTypeInt = thirdModel.getLoginTypeInt();
        if (loginTypeInt == 1 || loginTypeInt ==
                5) {
            if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                showShanYanPage();
            } else {
                showPhoneCodePage();
            }
        } else if (loginTypeInt == 2) {
            showAccountPage();
        } else if (loginTypeInt == 3) {
            mNPresenter.qqLogin();
        } else if (loginTypeInt == 4) {
            mNPresenter.wechatLogin();
        } else {
            if (thirdModel.getLoginClick() != null) {
                thirdModel.getLoginClick().onClick(null);
            }
        }
    }
}

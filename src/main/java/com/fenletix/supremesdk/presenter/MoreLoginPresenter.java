/*
 * Builds the list of login-type entries for the more-login screen from SDK switches and
 * configuration. init calls refreshAllLoginType, which recreates mThirdModelList. When one-tap is
 * on, that list is one-tap (type 5), then account (2) if enabled; otherwise it is account and SMS
 * (1) entries in a configured order. sortMoreThirdLoginModel then appends WeChat, QQ and custom
 * third-party entries, following the ascending key order of a channel-id TreeMap. Custom entries
 * get an auth callback that forwards results to thirdToSupremeV2.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.listener.MoreLoginView;
import com.fenletix.supremesdk.listener.ThirdAuthCallback;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 更多登录，含自定义三方及闪验+短信验证及其他验证逻辑
 * Presenter for more login ,contains third party login and shanyan and sms validate
 */
public class MoreLoginPresenter extends BaseLoginPresenter<MoreLoginView> {

    public MoreLoginPresenter(MoreLoginView mView) {
        super(mView);
    }

    /**
     * Only stored and returned through its getter and setter; nothing in this class reads it.
     */
    private boolean isCheckPrivacy = false;

    @Override
    public void init(Activity mActivity) {
        super.init(mActivity);
        refreshAllLoginType();
    }

    public boolean isCheckPrivacy() {
        return isCheckPrivacy;
    }

    public void setCheckPrivacy(boolean checkPrivacy) {
        isCheckPrivacy = checkPrivacy;
    }

    /**
     * 刷新所及登录类型列表
     * refresh for all login type list
     */
    public void refreshAllLoginType() {
        // A fresh list on each call, so refreshing never duplicates entries from an earlier run.
        mThirdModelList = new ArrayList<>();
        // 一键登录闪验开关
        if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
            ThirdModel mShanYanModel = new ThirdModel();
            mShanYanModel.setLoginTypeInt(5);
            mShanYanModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_phone_normal_icon"));
            mThirdModelList.add(mShanYanModel);

            // 更多登录选择账号登录
            if (hasAccountLogin()) {
                ThirdModel mAccountModel = new ThirdModel();
                mAccountModel.setLoginTypeInt(2);
                mAccountModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_account_normal_icon"));
                mThirdModelList.add(mAccountModel);
            }
        } else {
            // 账号验证及快捷登录
            if (hasAccountLogin() && hasSmsLogin() && SdkManager.getInstance().getViewManager().isSmsSortAfterAccountLogin()) {
                ThirdModel mAccountModel = new ThirdModel();
                mAccountModel.setLoginTypeInt(2);
                mAccountModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_account_normal_icon"));
                mThirdModelList.add(mAccountModel);
                ThirdModel mPhoneModel = new ThirdModel();
                mPhoneModel.setLoginTypeInt(1);
                mPhoneModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_phone_normal_icon"));
                mThirdModelList.add(mPhoneModel);
            }
            if (hasAccountLogin() && hasSmsLogin() && !SdkManager.getInstance().getViewManager().isSmsSortAfterAccountLogin()) {
                ThirdModel mPhoneModel = new ThirdModel();
                mPhoneModel.setLoginTypeInt(1);
                mPhoneModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_phone_normal_icon"));
                mThirdModelList.add(mPhoneModel);
                ThirdModel mAccountModel = new ThirdModel();
                mAccountModel.setLoginTypeInt(2);
                mAccountModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_account_normal_icon"));
                mThirdModelList.add(mAccountModel);
            }
            if (hasAccountLogin() && !hasSmsLogin()) {
                ThirdModel mAccountModel = new ThirdModel();
                mAccountModel.setLoginTypeInt(2);
                mAccountModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_account_normal_icon"));
                mThirdModelList.add(mAccountModel);
            }
            if (hasSmsLogin() && !hasAccountLogin()) {
                ThirdModel mPhoneModel = new ThirdModel();
                mPhoneModel.setLoginTypeInt(1);
                mPhoneModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_phone_normal_icon"));
                mThirdModelList.add(mPhoneModel);
            }
        }

        // Despite its name, this appends entries after the ones above; it reorders nothing already
        // in the list.
        sortMoreThirdLoginModel(mThirdModelList);

    }

    /**
     * 排序更多第三方登录模型
     * sort third login model for more login
     * @param mMyThirdModelList list
     */
    private void sortMoreThirdLoginModel(List<ThirdModel> mMyThirdModelList) {
        //根据默认渠道号控制显示顺序
        TreeMap<Integer, String> mCompanyIdMap = SdkManager.getInstance().getViewManager().getThirdLoginSortMap();
        // An empty sort map adds no WeChat, QQ or custom entries and sets no custom callbacks.
        if (mCompanyIdMap.isEmpty()) {
            return;
        }
        // TreeMap yields its keys in ascending order, so a channel at a smaller key is appended
        // earlier. For example, {1:"312", 2:"313"} appends QQ (type 3) and then WeChat (type 4),
        // provided both are enabled.
        for (Integer integer : mCompanyIdMap.keySet()) {
            // 登录渠道拼接 第三方渠道拼接 更多图标添加
            if (hasWechatLogin()) {
                if (mCompanyIdMap.get(integer).equals("313")) {
                    ThirdModel mThirdModel = new ThirdModel();
                    mThirdModel.setLoginTypeInt(4);
                    mThirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_wechat_normal_icon"));
                    mMyThirdModelList.add(mThirdModel);
                }
            }
            if (hasQQLogin()) {
                if (mCompanyIdMap.get(integer).equals("312")) {
                    ThirdModel mThirdModel = new ThirdModel();
                    mThirdModel.setLoginTypeInt(3);
                    mThirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_qq_normal_icon"));
                    mMyThirdModelList.add(mThirdModel);
                }
            }
            // 自定义第三方拼接
            if (!SdkManager.getInstance().getLoginThirdModels().isEmpty()) {
                for (ThirdModel mThirdModel : SdkManager.getInstance().getLoginThirdModels()) {
                    // The callback is reassigned on every custom model on every key pass, whether
                    // or not the model gets added.
                    mThirdModel.setThirdAuthCallback(new ThirdAuthCallback() {
                        @Override
                        public void onResult(int authCode, Map<String, String> statusMap) {
                            thirdToSupremeV2(statusMap, mThirdModel);
                        }
                    });
                    // A custom model is added only when it is open, configured, and its company id
                    // equals the channel id at the current key.
                    if (mThirdModel.isOpen() && mThirdModel.isConfigSetting()) {
                        if (mCompanyIdMap.get(integer).equals(mThirdModel.getCompanyId())) {
                            mMyThirdModelList.add(mThirdModel);
                        }
                    }
                    // Icons for types 6 and 7 are set on every custom model, added or not. Other
                    // types keep the resource id they already carry.
                    if (mThirdModel.getLoginTypeInt() == 6) {
                        mThirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_taptap_normal_icon"));
                    } else if (mThirdModel.getLoginTypeInt() == 7) {
                        mThirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_login_douyin_normal_icon"));
                    }
                }
            }
        }
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel mPrivacyContentModel = new PrivacyContentModel();
        mPrivacyContentModel.setFromPage("event_login_extra_privacy_click");
        // pre content
        String mPrivacyPreStr = "为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ";
        mPrivacyContentModel.setPreContent(mPrivacyPreStr);
        return mPrivacyContentModel;

    }
}

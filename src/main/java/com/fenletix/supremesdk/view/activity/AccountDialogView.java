/*
 * Drives the account-and-password login dialog. Each time it opens it clears both fields and logs
 * a show event. The login button checks the input, then either asks the presenter to log in or
 * first shows a privacy reconfirm dialog that resumes the same login once the user agrees.
 * Third-party login entries come from the presenter's list and are laid out by how many there are:
 * none, one, two, or a horizontal list for three or more. Inherited state (mNPresenter,
 * mCheckedPrivacy, mPrivacyCheckBox, mBackImageView) is shared with the base dialog. initChildView
 * reads mNPresenter, so createPresenter must have run before it.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.AccountView;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.AccountPresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;
import com.fenletix.supremesdk.view.widget.SupremeGradientBorderLinearLayout;
import com.fenletix.web.GSWebModule;

import java.util.HashMap;

/**
 * Implements AccountView so the AccountPresenter created in createPresenter can call back into
 * this dialog. Presenter, privacy checkbox, checked flag and back image are inherited from
 * BaseLoginDialogView.
 */
public class AccountDialogView extends BaseLoginDialogView<AccountView, AccountPresenter> implements AccountView {

    /**
     * Built in initChildView from the presenter's third-party list and always given a choose
     * listener. It is attached to mRecyclerView only when that list has three or more entries.
     */
    private HorizontalAdapter mHorizontalAdapter;
    private EditText mAccountEditText;
    private EditText mPasswordEditText;
    /**
     * Container around the password field. It, not the password EditText, takes the normal or
     * error background, so the eye and clear buttons are highlighted with the field.
     */
    private RelativeLayout mPasswordParent;
    private TextView mChangePasswordText;
    private TextView mRegisterText;
    private SupremeCustomButton mLoginButton;
    private ImageView mPasswordShowImage;
    private RelativeLayout mPasswordShowRl;
    private ImageView mPswdDelImage;

    private RecyclerView mRecyclerView;
    private View mLoginOthersParent;
    private View mButtonMarginBottom;
    /**
     * These views form the compact row used when there are exactly one or two third-party entries,
     * shown as a left and a right text-and-icon pair instead of the scrolling list.
     */
    private LinearLayout mLessTwoTypeParentLl;
    private TextView mLessTwoTypeLeftTv;
    private TextView mLessTwoTypeRightTv;
    private View mLessTwoTypeMiddleView;
    private ImageView mLessTwoTypeLeftIv;
    private ImageView mLessTwoTypeRightIv;
    /**
     * Clear-password button. The password TextWatcher keeps it visible only while the password
     * field holds text.
     */
    private RelativeLayout mPasswordClearRl;
    private SupremeGradientBorderLinearLayout mParentLl;

    /**
     * Extra tap area beside the privacy checkbox. Tapping it flips the checkbox based on
     * mCheckedPrivacy.
     */
    private View mPrivacyExtendView;

    @Override
    public void init(View rootView) {
        super.init(rootView);
    }

    @Override
    public void openView() {
        // Runs on every open, not only the first, so the presenter is re-initialised each time.
        // The back arrow is made visible when showBackImage() is true or saved auto-login history
        // exists. Otherwise its visibility is left as it was, not hidden.
        ActionEventManager.sendAccountEvent("event_login_pass_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.init(getActivity());
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
            mBackImageView.setVisibility(View.VISIBLE);
        }
        // Clears the fields so credentials typed in an earlier visit are not shown again.
        if (mAccountEditText != null) {
            mAccountEditText.setText("");
        }
        if (mPasswordEditText != null) {
            mPasswordEditText.setText("");
        }
        // 如果配置了可保存隐私协议，之前已经勾选了
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
            mPrivacyCheckBox.setChecked(true);
        }
        // Resets both input backgrounds to normal, removing any error highlight left over from an
        // earlier failed attempt.
        changeViewBackground(mPasswordParent, "supreme_all_edit_normal_bg");
        changeViewBackground(mAccountEditText, "supreme_all_edit_normal_bg");
    }

    @Override
    void createPresenter() {
        mNPresenter = new AccountPresenter(this);
    }

    @Override
    void initChildView(View rootView) {
        super.initChildView(rootView);
        // Every view is looked up by resource name through ResUtils, so the layout from
        // getLayoutId must define each of these ids.
        mParentLl = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_account_ll"));
        mAccountEditText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_account_edittext"));
        mPasswordEditText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_edittext"));
        mPasswordParent = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_parent_rl"));
        mPasswordShowImage = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_show_image"));
        mChangePasswordText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_change_password_textview"));
        // The forgot-password link is hidden when no domain is configured. Its click handler
        // checks the domain again before opening anything.
        if (TextUtils.isEmpty(HttpHelper.getInstance().getForgetPwdDomain())) {
            mChangePasswordText.setVisibility(View.GONE);
        }
        mRegisterText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_resister_textview"));
        // The register link is hidden while registration is switched off. Its click handler checks
        // the switch again at click time.
        if (!SdkManager.getInstance().getViewManager().getLoginSwitchModel().isRegisterOpen()) {
            mRegisterText.setVisibility(View.GONE);
        }
        mLoginButton = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_button"));
        mLoginOthersParent = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_others_parent"));
        mButtonMarginBottom = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_button_margin_bottom_view"));
        mRecyclerView = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));
        mPasswordShowRl = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_show_image_rl"));

        // Created before the branch below, so the choose listener in initListener always has an
        // adapter to attach to, even when the list is not shown.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());

        mLessTwoTypeParentLl = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_parent_ll"));
        mLessTwoTypeLeftTv = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_right_iv"));
        mLessTwoTypeMiddleView = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_middle_view"));
        mPasswordClearRl = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_clear_image_rl"));
        mPrivacyExtendView = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_privacy_extend_view"));
        // 第三方登录模块
        if (mNPresenter.getThirdModelList().isEmpty()) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.VISIBLE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
        } else if (mNPresenter.getThirdModelList().size() == 1) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);
            mLessTwoTypeRightTv.setVisibility(View.GONE);
            mLessTwoTypeRightIv.setVisibility(View.GONE);
            mLessTwoTypeMiddleView.setVisibility(View.GONE);

            // Entry 0's label comes from getLoginName on its login type int, and its icon from the
            // drawable for getThirdViewResId.
            String loginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(loginName);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
        } else if (mNPresenter.getThirdModelList().size() == 2) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);
            String leftLoginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(leftLoginName);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
            String rightLoginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
            mLessTwoTypeRightTv.setText(rightLoginName);
            mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
        } else {
            mLoginOthersParent.setVisibility(View.VISIBLE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
            // The horizontal layout manager and adapter are set only in this branch, so the list
            // scrolls sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mHorizontalAdapter);
            // Exactly three entries get 30 spacing between items; four or more get 20. For
            // example, a list of 5 takes the else branch.
            if (mNPresenter.getThirdModelList().size() == 3) {
                HorizontalSpaceItemDecoration itemDecoration = new HorizontalSpaceItemDecoration(getActivity(), 30.0F);
                mRecyclerView.addItemDecoration(itemDecoration);
            } else {
                HorizontalSpaceItemDecoration itemDecoration = new HorizontalSpaceItemDecoration(getActivity(), 20.0F);
                mRecyclerView.addItemDecoration(itemDecoration);
            }
        }
        // Must run after every view lookup and after the adapter is built, because the listeners
        // it installs dereference these fields.
        initListener();
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // If a toast is showing in the activity's android.R.id.content root when this
                // dialog's root attaches, the same content is shown again inside the parent of
                // this root. That parent is cast to FrameLayout.
                if (ToastManager.getInstance().isToastShowing() && ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                    ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    protected void privacyClick() {
    }

    @Override
    protected void privacyChecked() {
        // Only logs the privacy-choose event. mPrivacyExtendView also calls it when it checks the
        // box.
        ActionEventManager.sendAccountEvent("event_login_pass_privacy_choose", "0", ActionEventManager.getEventRespData());
    }

    private void initListener() {
        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                // Type 1000 does not log in; it opens the more-logins page and passes the current
                // pixel height of mParentLl as a string under "height".
                ThirdModel thirdModel = mNPresenter.getThirdModelList().get(position);
                if (thirdModel.getLoginTypeInt() == 1000) {
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("height", String.valueOf(mParentLl.getHeight()));
                    showMoreLoginPageWithData(dataMap);
                } else {
                    // The current model is stored before any privacy check, so the reconfirm
                    // dialog's agree handler can later read it through getCurrentModel.
                    mNPresenter.setCurrentModel(thirdModel);
                    // Types 1 and 5 go to the one-click page when that is enabled, otherwise to
                    // the phone-code page. They skip the privacy check.
                    if (thirdModel.getLoginTypeInt() == 1 || thirdModel.getLoginTypeInt() == 5) {
                        if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                            showShanYanPage();
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("oneclick"), "0", ActionEventManager.getEventRespData());
                        } else {
                            showPhoneCodePage();
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("phone"), "0", ActionEventManager.getEventRespData());
                        }
                    } else if (!mCheckedPrivacy) {
                        processPrivacyDialogClick(false);
                        mNPresenter.mThirdLoginType = String.valueOf(thirdModel.getLoginTypeInt());
                    } else {
                        // Type 3 starts QQ login and type 4 WeChat login, each after logging a
                        // choose event.
                        if (thirdModel.getLoginTypeInt() == 3) {
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("QQ"), "0", ActionEventManager.getEventRespData());
                            mNPresenter.qqLogin();
                        } else if (thirdModel.getLoginTypeInt() == 4) {
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("weixin"), "0", ActionEventManager.getEventRespData());
                            mNPresenter.wechatLogin();
                        } else {
                            // Any other type only acts when it carries a click handler. It then
                            // logs a choose and a call-third event, both keyed by the entry's view
                            // name, and invokes the handler with a null view.
                            if (thirdModel.getLoginClick() != null) {
                                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction(thirdModel.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(thirdModel.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                                thirdModel.getLoginClick().onClick(null);
                            }
                        }
                    }
                }

            }
        });


        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account and password are trimmed and checked one at a time, account first, so
                // only one error toast and one highlighted field show per tap. The click event is
                // logged with -1 and the message on failure, and without them on success.
                String account = mAccountEditText.getText().toString().trim();
                if (account.isEmpty()) {
                    String errorMessage = ResUtils.getString(getActivity(), "account_password_login_account_no_null_text");
                    showToast(errorMessage);
                    ActionEventManager.sendAccountEvent("event_login_pass_cta_click", "0", ActionEventManager.getEventRespData(-1, errorMessage));
                    changeEditBackground(mAccountEditText, true);
                    return;
                }
                String password = mPasswordEditText.getText().toString().trim();
                if (password.isEmpty()) {
                    String errorMessage = ResUtils.getString(getActivity(), "account_password_login_password_no_null_text");
                    showToast(errorMessage);
                    ActionEventManager.sendAccountEvent("event_login_pass_cta_click", "0", ActionEventManager.getEventRespData(-1, errorMessage));
                    // The error background goes on the password container rather than the EditText
                    // itself.
                    changeEditBackground(mPasswordParent, true);
                    return;
                }
                ActionEventManager.sendAccountEvent("event_login_pass_cta_click", "0", ActionEventManager.getEventRespData());
                // Without consent, the reconfirm dialog is shown with isAccountChoose true. Its
                // agree handler reads both fields again at that time.
                if (!mCheckedPrivacy) {
                    processPrivacyDialogClick(true);
                } else {
                    mNPresenter.accountLoginV2(account, password);
                }
            }
        });
        // The password starts masked. The eye toggle below depends on this to know which state it
        // is in.
        mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mPasswordShowRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detects plain text by comparing the current transformation with the
                // HideReturnsTransformationMethod singleton. Any other method counts as masked, so
                // the next tap reveals the password.
                if (mPasswordEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mPasswordShowImage.setBackground(com.fenletix.supremesdk.common.ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                    //当前为明文，切换为隐藏密码
                    mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mPasswordShowImage.setBackground(com.fenletix.supremesdk.common.ResUtils.getDrawable(getActivity(), "supreme_eye_open_img"));
                    //否则显示密码
                    mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
                // Puts the cursor back at the end of the password after switching how it is
                // displayed.
                mPasswordEditText.setSelection(mPasswordEditText.getText().length());
            }
        });

        mChangePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the domain again at click time and opens it in a portrait web page only
                // when it is non-empty.
                String registerUrl = HttpHelper.getInstance().getForgetPwdDomain();
                if (!TextUtils.isEmpty(registerUrl)) {
                    GSWebModule.getInstance().setPortrait(true);
                    GSWebModule.getInstance().startWebWithTitle(getActivity(), registerUrl, 2);
                }
            }
        });

        mRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the register switch again at click time. If it is closed, shows the
                // "register_close" toast instead of the register page.
                if (SdkManager.getInstance().getViewManager().getLoginSwitchModel().isRegisterOpen()) {
                    showRegisterPage();
                } else {
                    SdkManager.getInstance().showToast(getActivity(), ResUtils.getString(getActivity(), "register_close"));
                }
            }
        });


        mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing any text removes the account error highlight. Emptying the field does not
                // put it back; only a failed login tap does.
                if (s.length() != 0) {
                    changeEditBackground(mAccountEditText, false);
                }
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Besides clearing the error highlight, this shows the clear button while there is
                // text and hides it when the field becomes empty.
                if (s.length() != 0) {
                    changeEditBackground(mPasswordParent, false);
                    mPasswordClearRl.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClearRl.setVisibility(View.GONE);
                }
            }
        });

        mPasswordClearRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the password and hides the clear button straight away.
                mPasswordEditText.setText("");
                mPasswordClearRl.setVisibility(View.GONE);
            }
        });

        mLessTwoTypeLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left pair always maps to list index 0 and the right pair to index 1. The
                // right pair is only visible when the list has two entries.
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });

        mLessTwoTypeRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });

        mPrivacyExtendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from mCheckedPrivacy, not from the checkbox. Only the checking direction
                // calls privacyChecked and so logs an event.
                if (!mCheckedPrivacy) {
                    mPrivacyCheckBox.setChecked(true);
                    privacyChecked();
                } else {
                    mPrivacyCheckBox.setChecked(false);
                }
            }
        });

        // Applies focus-based backgrounds. For the password, the focus of the EditText changes the
        // background of its container.
        checkEditFocusStateAndChangeBg(mAccountEditText, mAccountEditText);
        checkEditFocusStateAndChangeBg(mPasswordEditText, mPasswordParent);
    }

    /**
     * Shows the privacy reconfirm dialog with three handlers. Disagree and dismiss only log
     * events. Agree ticks the checkbox and resumes the action that was blocked: account login when
     * isAccountChoose is true, otherwise a login for the presenter's current model.
     */
    private void processPrivacyDialogClick(final boolean isAccountChoose) {
        ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.createPrivacyNewDialog(mNPresenter.createPrivacyDialogAccountContentModel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_disagree_click", "0", ActionEventManager.getEventRespData());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_agree_click", "0", ActionEventManager.getEventRespData());
                mPrivacyCheckBox.setChecked(true);
                if (isAccountChoose) {
                    // These values are read untrimmed at agree time. The login button path passes
                    // trimmed values instead.
                    String pwd = mPasswordEditText.getText().toString();
                    String account = mAccountEditText.getText().toString();
                    mNPresenter.accountLoginV2(account, pwd);
                } else {
                    // Same type dispatch as the list's choose listener: 3 starts QQ login, 4
                    // starts WeChat login, and any other type runs its click handler if it has
                    // one, passing the dialog's clicked view.
                    if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                        mNPresenter.qqLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                        mNPresenter.wechatLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                        mNPresenter.getCurrentModel().getLoginClick().onClick(v);
                    }
                }
                // Reset on the presenter after every agree tap, whichever login branch ran.
                mNPresenter.isLogging = false;

            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_window_shut", "0", ActionEventManager.getEventRespData());
            }
        });
    }

    @Override
    public void backPress() {
        // Runs the base back handling first, then logs the return click.
        super.backPress();
        ActionEventManager.sendAccountEvent("event_login_pass_return_click", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public int getLayoutId() {
        // Resolved by name, so the layout must also contain every id that initChildView looks up.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_account_login_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs the window-shut event after the base teardown has run.
        ActionEventManager.sendAccountEvent("event_login_pass_window_shut", "0", ActionEventManager.getEventRespData());
    }
}

/*
 * Registration dialog: the user enters an account, a password and a repeated password and accepts
 * a privacy checkbox inherited from BaseLoginDialogView. The login button calls realRegister,
 * which checks the fields in a fixed order and stops at the first failure through checkInput. When
 * all checks pass but privacy is unchecked, it shows a reconfirm dialog built by
 * RegisterPresenter, and only that dialog's agree button starts registration. Text watchers clear
 * error highlights and show or hide the clear buttons, and the eye buttons switch each password
 * between masked and plain. Analytics events mark showing, closing and each click.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.RegisterView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.RegisterPresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

public class RegisterDialogView extends BaseLoginDialogView<RegisterView, RegisterPresenter> implements RegisterView {
    private EditText mAccountEditText;
    private EditText mPasswordFirstEditText;
    private EditText mPasswordSecondEditText;
    private SupremeCustomButton mLoginButton;
    /**
     * The error and normal backgrounds are applied to these parent layouts rather than to the
     * EditTexts inside them.
     */
    private RelativeLayout mAccountEditTextParentRl;
    private RelativeLayout mPasswordEditTextParentRl;
    private RelativeLayout mPasswordRepeatEditTextParentRl;

    private ImageView mFirstShowPassword;
    private ImageView mSecondShowPassword;
    private RelativeLayout mFirstShowPasswordRl;
    private RelativeLayout mSecondShowPasswordRl;
    private RelativeLayout mFirstClearPasswordRl;
    private RelativeLayout mSecondClearPasswordRl;
    private ImageView mFirstDelPswd;
    /**
     * Extra tap target that toggles the privacy checkbox.
     */
    private View mPrivacyExtendView;


    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    public void openView() {
        if (mAccountEditText != null) {
            mAccountEditText.setText("");
        }
        if (mPasswordFirstEditText != null) {
            mPasswordFirstEditText.setText("");
        }
        if (mPasswordSecondEditText != null) {
            mPasswordSecondEditText.setText("");
        }

        // Pre-ticks the checkbox only when both SdkManager flags are true; otherwise the checkbox
        // keeps whatever state it had.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
            mPrivacyCheckBox.setChecked(true);
        }
        ActionEventManager.sendAccountEvent("event_regist_window_show", "0", ActionEventManager.getEventRespData());
        // The presenter is given the activity again on every open.
        mNPresenter.init(getActivity());
        mFirstClearPasswordRl.setVisibility(View.GONE);
        mSecondClearPasswordRl.setVisibility(View.GONE);
        changeViewBackground(mAccountEditTextParentRl, "supreme_all_edit_normal_bg");
        changeViewBackground(mPasswordEditTextParentRl, "supreme_all_edit_normal_bg");
        changeViewBackground(mPasswordRepeatEditTextParentRl, "supreme_all_edit_normal_bg");
    }

    @Override
    void initChildView(View view) {
        // Calls the base binding first; mLogoTextview and mPrivacyCheckBox, used in this class,
        // are inherited and not bound here.
        super.initChildView(view);
        mLoginButton = (SupremeCustomButton) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_login_button"));
        mAccountEditTextParentRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_account_edit_parent_rl"));
        mAccountEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_account_edittext"));
        mPasswordEditTextParentRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_edit_parent_rl"));
        mPasswordFirstEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_first_edittext"));
        mPasswordRepeatEditTextParentRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_repeat_edit_parent_rl"));
        mPasswordSecondEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_second_edittext"));
        //控制密码显示和隐藏
        mFirstShowPassword = (ImageView) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_first_show_edittext"));
        mSecondShowPassword = (ImageView) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_second_show_edittext"));
        mFirstShowPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_first_show_edittext_rl"));
        mSecondShowPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_second_show_edittext_rl"));
        //清除密码按钮
        mFirstClearPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_first_clear_image_rl"));
        mSecondClearPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_second_clear_image_rl"));

        mPrivacyExtendView = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_login_privacy_extend_view"));

        // Any failure while loading the alternative logo is swallowed, so the logo keeps its
        // default background.
        try {
            Drawable drawable = ResUtils.getDrawable(getActivity(), "supreme_register_logo_backup");
            if (drawable != null && mLogoTextview != null) {
                mLogoTextview.setBackground(drawable);
            }
        } catch (Exception e) {
        }
        initListener();
    }

    private void initListener() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realRegister();
            }
        });

        //密码初始状态为隐藏
        mPasswordFirstEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mFirstShowPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选择状态 显示密码
                if (mPasswordFirstEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mFirstShowPassword.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                    mPasswordFirstEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {// 未选择状态  隐藏密码
                    mFirstShowPassword.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_open_img"));
                    mPasswordFirstEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Places the cursor after the last character once the display mode has switched.
                mPasswordFirstEditText.setSelection(mPasswordFirstEditText.getText().length());
            }
        });

        //密码初始状态为隐藏
        mPasswordSecondEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mSecondShowPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选择状态 显示密码
                if (mPasswordSecondEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mSecondShowPassword.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                    mPasswordSecondEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {// 未选择状态  隐藏密码
                    mSecondShowPassword.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_open_img"));
                    mPasswordSecondEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mPasswordSecondEditText.setSelection(mPasswordSecondEditText.getText().length());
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
                // Only non-empty text clears the highlight, so erasing the account field leaves an
                // error highlight in place.
                if (s.length() != 0) {
                    changeEditBackground(mAccountEditTextParentRl, false);
                }
            }
        });

        mPasswordFirstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Besides clearing the highlight, the watcher shows the clear button while the
                // field has text and hides it when the field is empty.
                if (s.length() != 0) {
                    changeEditBackground(mPasswordEditTextParentRl, false);
                    mFirstClearPasswordRl.setVisibility(View.VISIBLE);
                } else {
                    mFirstClearPasswordRl.setVisibility(View.GONE);
                }
            }
        });

        mFirstClearPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires the watcher above, which hides the button as well.
                mPasswordFirstEditText.setText("");
                mFirstClearPasswordRl.setVisibility(View.GONE);
            }
        });

        mPasswordSecondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    changeEditBackground(mPasswordRepeatEditTextParentRl, false);
                    mSecondClearPasswordRl.setVisibility(View.VISIBLE);
                } else {
                    mSecondClearPasswordRl.setVisibility(View.GONE);
                }
            }
        });

        mSecondClearPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordSecondEditText.setText("");
                mSecondClearPasswordRl.setVisibility(View.GONE);
            }
        });

        mPrivacyExtendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the checkbox based on mCheckedPrivacy; the privacy-choose event is sent
                // only when the toggle turns it on.
                if (!mCheckedPrivacy) {
                    mPrivacyCheckBox.setChecked(true);
                    privacyChecked();
                } else {
                    mPrivacyCheckBox.setChecked(false);
                }
            }
        });

        // The focus handling pairs each field with its parent layout, matching where the
        // backgrounds are drawn.
        checkEditFocusStateAndChangeBg(mAccountEditText, mAccountEditTextParentRl);
        checkEditFocusStateAndChangeBg(mPasswordFirstEditText, mPasswordEditTextParentRl);
        checkEditFocusStateAndChangeBg(mPasswordSecondEditText, mPasswordRepeatEditTextParentRl);
    }

    @Override
    public void backPress() {
        // Unlike the real-name dialog, the return event here is sent after the base back handling.
        super.backPress();
        ActionEventManager.sendAccountEvent("event_regist_return_click", "0", ActionEventManager.getEventRespData());
    }

    @Override
    void createPresenter() {
        mNPresenter = new RegisterPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_register_login_layout");
    }

    @Override
    protected void privacyClick() {
    }

    /**
     * Checks stop at the first failure, in this order: account present, at least 8 characters,
     * first-letter check, special-character check, then password present, at least 8 characters,
     * special-character check, then repeat present and equal. Nothing is trimmed, so spaces count
     * toward length; a 7-character account like "abc1234" gets the length error before any other
     * account check runs.
     */
    private void realRegister() {
        String account = mAccountEditText.getText().toString();
        if (account.isEmpty()) {
            checkInput("supreme_register_account_null", mAccountEditTextParentRl);
            return;
        }
        if (account.length() < 8) {
            checkInput("supreme_register_account_length_less_eight", mAccountEditTextParentRl);
            return;
        }
        boolean first = mNPresenter.checkAccountFirstIsLetter(account);
        if (!first) {
            checkInput("supreme_register_account_first_need_letter", mAccountEditTextParentRl);
            return;
        }
        // A false result from the presenter check is treated as a failure and selects the
        // special-character message.
        boolean lettersAndDigitsOnly = mNPresenter.checkHasContainsSpecialCharacter(account);
        if (!lettersAndDigitsOnly) {
            checkInput("supreme_resister_account_has_special_character", mAccountEditTextParentRl);
            return;
        }
        String password = mPasswordFirstEditText.getText().toString();
        if (password.isEmpty()) {
            checkInput("supreme_register_login_password_null", mPasswordEditTextParentRl);
            return;
        }
        if (password.length() < 8) {
            checkInput("supreme_register_password_length_less_eight", mPasswordEditTextParentRl);
            return;
        }
        lettersAndDigitsOnly = mNPresenter.checkHasContainsSpecialCharacter(password);
        if (!lettersAndDigitsOnly) {
            checkInput("supreme_resister_password_has_special_character", mPasswordEditTextParentRl);
            return;
        }
        String repeatPassword = mPasswordSecondEditText.getText().toString();
        if (repeatPassword.isEmpty()) {
            checkInput("supreme_register_login_password_sure_null", mPasswordRepeatEditTextParentRl);
            return;
        }
        // Compared exactly, including case and spaces; "Abcd1234" against "abcd1234" fails.
        if (!password.equals(repeatPassword)) {
            checkInput("supreme_register_password_first_and_second_different", mPasswordRepeatEditTextParentRl);
            return;
        }
        // This click event is sent once all checks pass, before the privacy check; checkInput
        // sends the same event name with -1 and the message, so the response data tells passes
        // from failures.
        ActionEventManager.sendAccountEvent("event_regist_cta_click", "0", ActionEventManager.getEventRespData());
        // With privacy unchecked, registration is left to the reconfirm dialog's agree button and
        // this method returns without calling the presenter.
        if (!mCheckedPrivacy) {
            processPrivacyDialogClick(account, password);
            return;
        }
        mNPresenter.registerV2(account, password);
    }

    /**
     * Resolves the message string, highlights the given layout, shows the toast and records the
     * failure with code -1 and that message.
     */
    private void checkInput(String code, View view) {
        String msg = ResUtils.getString(getActivity(), code);
        changeEditBackground(view, true);
        showToast(msg);
        ActionEventManager.sendAccountEvent("event_regist_cta_click", "0", ActionEventManager.getEventRespData(-1, msg));
    }

    /**
     * The account and password are final so the agree listener can still register with the values
     * checked in realRegister.
     */
    private void processPrivacyDialogClick(final String account, final String password) {
        ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.createPrivacyNewDialog(mNPresenter.createPrivacyDialogAccountContentModel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_disagree_click", "0", ActionEventManager.getEventRespData());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_agree_click", "0", ActionEventManager.getEventRespData());
                // Ticks the checkbox before registering, so the user sees privacy as accepted; the
                // disagree button only logs and leaves the box unticked.
                mPrivacyCheckBox.setChecked(true);
                mNPresenter.registerV2(account, password);
                mNPresenter.isLogging = false;
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_window_shut", "0", ActionEventManager.getEventRespData());
            }
        });
    }

    @Override
    protected void privacyChecked() {
        ActionEventManager.sendAccountEvent("event_regist_privacy_choose", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionEventManager.sendAccountEvent("event_regist_window_shut", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public void showUserHasExitStatus() {
        changeEditBackground(mAccountEditTextParentRl, true);
    }

    @Override
    protected String getPageTitle() {
        return "注册";
    }
}

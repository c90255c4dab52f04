/*
 * Runs the phone-number login dialog: it lays out the alternative login entries the presenter
 * supplies, formats the typed number as 3-4-4 groups, checks it and asks the presenter for an SMS
 * code. initChildView finds the views and picks a layout for the number of alternatives, then
 * initListener wires every handler, so it must run after the views exist. Each open re-initialises
 * the presenter. The inherited mCheckedPrivacy flag gates both the code request and third-party
 * logins. When it is false, a privacy dialog opens, and its agree callback resumes the action from
 * the number field or the presenter's current model.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.PhoneCodePresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.List;

/**
 * 手机号验证码登录
 */
public class PhoneCodeDialogView extends BaseLoginDialogView<PhoneOrCodeView, PhoneCodePresenter> implements PhoneOrCodeView {
    private EditText mPhoneEditText;
    private SupremeCustomButton mGetCodeButton;
    private RecyclerView mRecyclerView;
    /**
     * Built over the presenter's third-party list; it is attached to the RecyclerView only when
     * that list has three or more entries.
     */
    private HorizontalAdapter mHorizontalAdapter;
    /**
     * Hidden whenever the list has two or fewer entries; the compact row or the spacer below takes
     * its place.
     */
    private View mLoginOthersParent;
    private RelativeLayout mQQLoginTypeRl;
    private RelativeLayout mWechatTypeRl;
    private RelativeLayout mPhoneOrAccountLoginTypeRl;
    /**
     * Spacer shown only when there is no alternative login at all.
     */
    private View mButtonMarginBottom;
    private View mButtonMarginTop;
    private LinearLayout mPhoneEditTextParent;
    /**
     * Compact row used for exactly one or two alternatives; the left pair shows entry 0 and the
     * right pair entry 1.
     */
    private LinearLayout mLessTwoTypeParentLl;
    private TextView mLessTwoTypeLeftTv;
    private TextView mLessTwoTypeRightTv;
    private ImageView mLessTwoTypeLeftIv;
    private ImageView mLessTwoTypeRightIv;
    private View mLessTwoTypeMiddleView;
    /**
     * Larger tap area that toggles the privacy checkbox.
     */
    private View mPrivacyExtendView;

    private View mLoginOthersContent;
    private View mLoginOtherTips;

    /**
     * Markers for the login type used most recently, set by showPreLoginType; they are made
     * INVISIBLE, not GONE, so the layout keeps its space.
     */
    private ImageView mShowFirstText;
    private ImageView mShowSecondText;
    private ImageView mShowThirdText;
    private ImageView mAccountImage;
    private View mButtonMarginTopSecond;
    private View mButtonMarginBottomSecond;


    @Override
    public void init(View view) {
        super.init(view);
    }

    /**
     * Reopens the dialog and keeps whatever number is already typed. Unlike openView, it
     * pre-checks privacy whenever isLoginOtherPrivacyCheck is set, without also needing
     * isOpenPageCheckPrivacy.
     */
    @Override
    public void openViewNoClearData() {
        ActionEventManager.sendAccountEvent("event_login_phone_window_show",
                "0", ActionEventManager.getEventRespData());
        this.mNPresenter.init(getActivity());
        // The back arrow is shown if the base class allows it or an auto-login history entry
        // exists. It is never hidden here, so it stays visible once an earlier open has shown it.
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
            mBackImageView.setVisibility(View.VISIBLE);
        }
        // Resets the field border so an error state from a failed attempt does not carry over.
        changeViewBackground(mPhoneEditTextParent, "supreme_all_edit_normal_bg");
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck()) {
            mPrivacyCheckBox.setChecked(true);
        }
    }

    /**
     * Full open: sends the same show event and re-initialises the presenter, but also clears the
     * number.
     */
    @Override
    public void openView() {
        ActionEventManager.sendAccountEvent("event_login_phone_window_show",
                "0", ActionEventManager.getEventRespData());
        this.mNPresenter.init(getActivity());
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
            mBackImageView.setVisibility(View.VISIBLE);
        }
        // Guarded because the field is assigned only in initChildView.
        if (mPhoneEditText != null) {
            mPhoneEditText.setText("");
        }
        changeViewBackground(mPhoneEditTextParent, "supreme_all_edit_normal_bg");
        // Both SDK flags must be on here for the box to start checked.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
            mPrivacyCheckBox.setChecked(true);
        }
    }

    /**
     * Takes the last entry of the history list as the current one and maps its type to a marker: 2
     * shows the first, 3 the second and 4 the third. Any other type, or an empty history, hides
     * all three.
     */
    private void showPreLoginType() {
        List<HistoryAccountModel> list = SdkActionDelegate.getNewVersionHistory(getActivity());
        if (list.size() > 0) {
            HistoryAccountModel current = list.get(list.size() - 1);
            if (current.getType() == 2) {
                mShowFirstText.setVisibility(View.VISIBLE);
                mShowSecondText.setVisibility(View.INVISIBLE);
                mShowThirdText.setVisibility(View.INVISIBLE);
            } else if (current.getType() == 3) {
                mShowFirstText.setVisibility(View.INVISIBLE);
                mShowSecondText.setVisibility(View.VISIBLE);
                mShowThirdText.setVisibility(View.INVISIBLE);
            } else if (current.getType() == 4) {
                mShowFirstText.setVisibility(View.INVISIBLE);
                mShowSecondText.setVisibility(View.INVISIBLE);
                mShowThirdText.setVisibility(View.VISIBLE);
            } else {
                mShowFirstText.setVisibility(View.INVISIBLE);
                mShowSecondText.setVisibility(View.INVISIBLE);
                mShowThirdText.setVisibility(View.INVISIBLE);
            }
        } else {
            mShowFirstText.setVisibility(View.INVISIBLE);
            mShowSecondText.setVisibility(View.INVISIBLE);
            mShowThirdText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    void initChildView(View view) {
        super.initChildView(view);

        mPhoneEditText = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_number_edittext"));
        mPhoneEditTextParent = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_edit_parent_ll"));
        mGetCodeButton = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_button"));
        mLoginOthersParent = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_others_parent"));
        mButtonMarginBottom = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_button_margin_bottom_view"));
        mLessTwoTypeParentLl = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_parent_ll"));
        mLessTwoTypeLeftTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_right_iv"));
        mLessTwoTypeMiddleView = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_middle_view"));
        mRecyclerView = view.findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));
        // Created before the layout branch, whatever the list size, because initListener always
        // registers its item listener.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());
        mPrivacyExtendView = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_privacy_extend_view"));
        // The layout is chosen by list size: 0 shows the spacer only; 1 shows the left half of the
        // compact row; 2 shows both halves; 3 or more uses the horizontal list.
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

            // The label comes from the presenter by login type number, and the icon from the
            // entry's view resource id.
            String loginName = this.mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(loginName);
            mLessTwoTypeLeftIv.setBackground(this.mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
        } else if (mNPresenter.getThirdModelList().size() == 2) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

            String loginName = this.mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(loginName);
            mLessTwoTypeLeftIv.setBackground(this.mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

            String loginName2 = this.mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
            mLessTwoTypeRightTv.setText(loginName2);
            mLessTwoTypeRightIv.setBackground(this.mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mHorizontalAdapter);

            // Exactly three entries get 30 as the spacing argument, while four or more get 20, so
            // a short row spreads wider.
            if (mNPresenter.getThirdModelList().size() == 3){
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 30));
            } else {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 20));
            }
        }
        // Must follow the findViewById calls above, since the listeners dereference those fields.
        initListener();
        // When the dialog is reattached while a toast is showing on the activity content view, the
        // same toast text is shown again inside this dialog's root parent, which is cast to
        // FrameLayout.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (ToastManager.getInstance().isToastShowing()) {
                    if (ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                        ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }

    private void initListener() {
        // The adapter position indexes the same presenter list the adapter was built on.
        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                ThirdModel thirdModel = mNPresenter.getThirdModelList().get(position);
                /** 更多登录 **/
                if (thirdModel.getLoginTypeInt() == 1000) {
                    showMoreLoginPage();
                } else {
                    // Stored before the privacy check so the dialog's agree callback can resume
                    // the login with this entry.
                    mNPresenter.setCurrentModel(thirdModel);
                    // Type 2 opens the account page straight away and is not gated by privacy.
                    if (thirdModel.getLoginTypeInt() == 2) {
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("pass"),
                                "0", ActionEventManager.getEventRespData());
                        //点击账号登录
                        showAccountPage();
                    } else {
                        // Opens the privacy dialog in non-phone mode and records the type number
                        // as a string on the presenter; the login is then started only from the
                        // agree callback.
                        if (!mCheckedPrivacy){
                            /** 隐私协议弹窗 */
                            processPrivacyDialogClick(false);
                            mNPresenter.mThirdLoginType = String.valueOf(thirdModel.getLoginTypeInt());
                            return;
                        }
                        if (thirdModel.getLoginTypeInt() == 3) {
                            //QQ登录
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("QQ"),
                                    "0", ActionEventManager.getEventRespData());
                            mNPresenter.qqLogin();
                        } else if (thirdModel.getLoginTypeInt() == 4) {
                            //微信登录
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("weixin"),
                                    "0", ActionEventManager.getEventRespData());
                            mNPresenter.wechatLogin();
                        } else {
                            // Any other type logs a choose event under its view name, then runs
                            // the entry's own click handler with a null view if one is set.
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction(thirdModel.getThirdViewName()),
                                    "0", ActionEventManager.getEventRespData());
                            if (thirdModel.getLoginClick() != null) {
                                //第三方登录
                                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(thirdModel.getThirdViewName()),
                                        "0", ActionEventManager.getEventRespData());
                                thirdModel.getLoginClick().onClick(null);
                            }
                        }
                    }
                }
            }
        });

        // Whitespace is stripped first, so the spaces inserted by the formatter never reach
        // validation or the request.
        mGetCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mPhoneEditText.getText().toString().replaceAll("\\s+", "");
                // An empty number or one the presenter rejects shows a toast, logs the click with
                // code -1 and the message, and marks the field border as an error.
                if (TextUtils.isEmpty(content)) {
                    String msg = ResUtils.getString(getActivity(), "phone_login_number_null_tips_text");
                    showToast(msg);
                    ActionEventManager.sendAccountEvent("event_login_phone_cta_click",
                            "", ActionEventManager.getEventRespData(-1, msg));
                    changeEditBackground(mPhoneEditTextParent, true);
                } else if (!mNPresenter.checkPhoneNumberIsRight(content)) {
                    String msg = ResUtils.getString(getActivity(), "phone_login_number_error_tips_text");
                    showToast(msg);
                    ActionEventManager.sendAccountEvent("event_login_phone_cta_click",
                            "", ActionEventManager.getEventRespData(-1, msg));
                    changeEditBackground(mPhoneEditTextParent, true);
                } else {
                    // The success click event is sent before the privacy gate, so it is logged
                    // even when the dialog then interrupts the request.
                    ActionEventManager.sendAccountEvent("event_login_phone_cta_click",
                            "", ActionEventManager.getEventRespData());
                    if (!mCheckedPrivacy) {
                        /** 隐私协议弹窗 */
                        processPrivacyDialogClick(true);
                        return;
                    }
                    // Sends only the bare digits, e.g. "138 1234 5678" becomes "13812345678".
                    mNPresenter.getPhoneCodeV2(content);
                }
            }
        });

        // Reformats the field after each edit into the form "XXX XXXX XXXX" and puts the cursor
        // back near where it was.
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            private String previousText;
            private int previousCursorPosition;
            private boolean isFormatting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text and cursor are captured before the edit, so calculateCursorPosition
                // works from the old string.
                previousText = s.toString();
                previousCursorPosition = mPhoneEditText.getSelectionEnd();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error border on every change, including the nested call caused by
                // setText below.
                changeEditBackground(mPhoneEditTextParent, false);
                // setText re-enters this callback; the flag makes that nested call return before
                // any reformatting, which stops endless recursion.
                if (isFormatting) {
                    return;
                }
                isFormatting = true;
                // 删除现有空格
                String text = s.toString().replaceAll(" ", "");
                // 限制长度为11
                if (text.length() > 11) {
                    text = text.substring(0, 11);
                }
                // 重新构建带空格的文本
                StringBuilder formattedText = new StringBuilder();
                // A space is inserted before index 3 and before index 7, e.g. "13812345678"
                // becomes "138 1234 5678", and a 5-digit "13812" becomes "138 12".
                for (int i = 0; i < text.length(); i++) {
                    if(i == 3){
                        formattedText.append(" ");
                    }else if(i==7){
                        formattedText.append(" ");
                    }
                    formattedText.append(text.charAt(i));
                }
                String formatted = formattedText.toString();
                mPhoneEditText.setText(formatted);
                // 计算新的光标位置
                int cursor = calculateCursorPosition(previousText, formatted, previousCursorPosition);
                // 确保光标位置有效
                cursor = Math.max(0, Math.min(cursor, formatted.length()));
                mPhoneEditText.setSelection(cursor);
                isFormatting = false;
            }
        });

        // The four compact-row handlers send entry 0 or 1 to the base class's page/login dispatch.
        // The right-hand views are GONE unless there are two entries, so index 1 is reached only
        // then.
        mLessTwoTypeLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The toggle is decided by mCheckedPrivacy, not by the checkbox itself, and the choose
        // event is sent only when checking.
        mPrivacyExtendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckedPrivacy) {
                    mPrivacyCheckBox.setChecked(true);
                    privacyChecked();
                } else {
                    mPrivacyCheckBox.setChecked(false);
                }
            }
        });

        // Lets the base class swap the field border as focus changes.
        checkEditFocusStateAndChangeBg(mPhoneEditText, mPhoneEditTextParent);
    }

    /**
     * Shows the privacy reconfirm dialog. isPhoneChoose selects the phone or the account content
     * and decides what the agree button resumes.
     */
    private void processPrivacyDialogClick(final boolean isPhoneChoose) {
        PrivacyContentModel privacyContentModel;
        if (isPhoneChoose) {
            privacyContentModel = mNPresenter.createPrivacyDialogPhoneContentModel();
        } else {
            privacyContentModel = mNPresenter.createPrivacyDialogAccountContentModel();
        }
        // Tags the dialog content with this page's privacy event name.
        privacyContentModel.setFromPage("event_login_phone_privacy_click");
        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_window_show",
                "0", ActionEventManager.getEventRespData());
        // Disagree only logs an event; dismiss logs the window-shut event whichever button closed
        // it.
        mNPresenter.createPrivacyNewDialog(privacyContentModel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击不同意
                        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_disagree_click",
                                "0", ActionEventManager.getEventRespData());
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击同意
                        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_agree_click",
                                "0", ActionEventManager.getEventRespData());
                        // Checks the box first so the inherited privacy flag can read as agreed
                        // before the login resumes.
                        mPrivacyCheckBox.setChecked(true);
                        if (isPhoneChoose) {
                            // The number is read from the field again at agree time and stripped
                            // the same way as in the button handler.
                            String content = mPhoneEditText.getText().toString().replaceAll("\\s+", "");
                            mNPresenter.getPhoneCodeV2(content);
                        } else {
                            // Resumes using the model stored by the list handler: 3 starts QQ, 4
                            // starts WeChat, anything else runs the entry's own handler if
                            // present.
                            if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                                mNPresenter.qqLogin();
                            } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                                mNPresenter.wechatLogin();
                            } else {
                                //第三方登录
                                if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                                    mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                                }
                            }
                        }
                        // Clears the presenter's logging flag after dispatching, whichever branch
                        // ran.
                        mNPresenter.isLogging = false;
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_window_shut",
                                "0", ActionEventManager.getEventRespData());
                    }
                });
    }

    @Override
    protected void privacyClick() {

    }

    /**
     * Called when the user ticks the box through the extend view; it sends the privacy-choose
     * event.
     */
    @Override
    protected void privacyChecked() {
        ActionEventManager.sendAccountEvent("event_login_phone_privacy_choose",
                "0", ActionEventManager.getEventRespData());
    }

    /**
     * The base class handles navigation first; the return event is logged afterwards.
     */
    @Override
    public void backPress() {
        super.backPress();

        ActionEventManager.sendAccountEvent("event_login_phone_return_click",
                "0", ActionEventManager.getEventRespData());
    }

    @Override
    void createPresenter() {
        this.mNPresenter = new PhoneCodePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_phone_login_layout");
    }

    @Override
    public void beginTimer() {
    }

    /**
     * Presenter callback after a successful code request; the base class opens the SMS page.
     */
    @Override
    public void goToSmsCodePage() {
        showSmsCodePage();
    }

    /**
     * Logs the window-shut event after the base class has torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionEventManager.sendAccountEvent("event_login_phone_window_shut",
                "0", ActionEventManager.getEventRespData());
    }

    /**
     * Maps the old cursor to the reformatted text by counting how many digits preceded it in the
     * previous text. Each space the formatter adds at group boundaries is then added back: one
     * once past 3 digits and one once past 7. For a previous "138 1234 567" with the cursor at 12,
     * ten digits precede it, so the result is 10 + 2 = 12.
     */
    private int calculateCursorPosition(String previousText, String newText, int previousCursor) {
        // 计算光标前有多少数字
        int digitCount = 0;
        for (int i = 0; i < previousCursor; i++) {
            // The length check skips cursor positions past the old text's end.
            if (i < previousText.length() && Character.isDigit(previousText.charAt(i))) {
                digitCount++;
            }
        }
        // 根据数字位置计算新光标位置
        // 考虑2个空格的情况
        int newCursor = digitCount;
        if (digitCount > 3) {
            newCursor += 1;  // 第一个空格
        }
        if (digitCount > 7) {
            newCursor += 1;  // 第二个空格
        }
        // 如果删除了数字导致空格消失，调整光标位置
        if (newText.length() < previousText.length() && newCursor > 0) {
            // 检查是否需要向左移动光标
            if (newCursor <= newText.length()) {
                char charBeforeCursor = newCursor > 0 ? newText.charAt(newCursor - 1) : ' ';
                if (charBeforeCursor == ' ') {
                    newCursor--;
                }
            }
        }
        return newCursor;
    }
}

/*
 * Drives the one-tap phone login dialog: it shows the cached operator phone number, a one-tap
 * login button and the other login methods the presenter supplies. The views are bound once in
 * initChildView, which also picks how to lay out the other methods by how many there are and then
 * wires every click handler. The presenter's ThirdModel list is read by index from several places,
 * so the layout branches and the click handlers must stay consistent with its size. Login only
 * proceeds when the shared privacy checkbox state from the base class is checked; otherwise a
 * reconfirm dialog runs the same login when the user agrees. openView, backPress and onDestroy
 * each report a tracking event through ActionEventManager.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.ShanYanView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.ShanYanPresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

public class ShanYanDialogView extends BaseLoginDialogView<ShanYanView, ShanYanPresenter> implements ShanYanView {

    /**
     * Adapter over the presenter's ThirdModel list. It is always created and gets an item listener
     * in initListener, but it is only attached to mRecyclerView when there are three or more login
     * methods.
     */
    private HorizontalAdapter mHorizontalAdapter;

    private RecyclerView mRecyclerView;
    private TextView mPhoneNumberTextView;
    private SupremeCustomButton mLoginButton;
    private ImageView mPhoneEditImageView;
    private RelativeLayout mLoginOthersParent;
    private View mButtonMarginBottom;
    private ImageView mAccountImage;
    private RelativeLayout mPhoneOrAccountLoginTypeRl, mWechatTypeRl, mQQLoginTypeRl, mPhoneEditRl;
    private View mButtonTopView;


    private TextView mShowPrivacyView;

    private ImageView mShowFirstText, mShowSecondText, mShowThirdText;
    /**
     * Row used in place of the RecyclerView when there are only one or two other login methods.
     * The left views map to list index 0 and the right views to index 1.
     */
    private LinearLayout mLessTwoTypeParentLl;
    private TextView mLessTwoTypeLeftTv, mLessTwoTypeRightTv;
    private ImageView mLessTwoTypeLeftIv, mLessTwoTypeRightIv;
    private View mLessTwoTypeMiddleView, mPrivacyExtendView;

    @Override
    void initChildView(View layoutView) {
        // The base class binds its views first. That includes mPrivacyCheckBox and mBackImageView,
        // which this class uses later.
        super.initChildView(layoutView);
        mPhoneNumberTextView = (TextView) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_text"));
        // The number comes from the SDK's login cache, so it must have been stored before this
        // view is built.
        mPhoneNumberTextView.setText(SdkManager.getInstance().getLoginCachesModel().getShanYanNumber());
        mLoginButton = (SupremeCustomButton) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_button"));
        mPhoneEditImageView = (ImageView) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_iv"));
        mLoginOthersParent = (RelativeLayout) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_others_parent"));
        mButtonMarginBottom = layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_button_margin_bottom_view"));
        mRecyclerView = (RecyclerView) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));
        mPhoneEditRl = (RelativeLayout) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_rl"));
        mLessTwoTypeParentLl = (LinearLayout) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_parent_ll"));

        mLessTwoTypeLeftTv = (TextView) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = (ImageView) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = (TextView) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = (ImageView) layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_right_iv"));
        mLessTwoTypeMiddleView = layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_middle_view"));
        // The adapter is built from the same list object that is indexed by position in the click
        // handlers below. mNPresenter must already exist here, so createPresenter has to run
        // before initChildView.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());
        mPrivacyExtendView = layoutView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_privacy_extend_view"));

        // Layout is chosen by list size. An empty list hides both the row and the recycler and
        // shows the bottom spacer under the button. Size 1 or 2 uses the fixed row. Size 3 or more
        // uses the horizontal recycler.
        if (mNPresenter.getThirdModelList().isEmpty()) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.VISIBLE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
        } else {
            if (mNPresenter.getThirdModelList().size() == 1) {
                mLoginOthersParent.setVisibility(View.GONE);
                mButtonMarginBottom.setVisibility(View.GONE);
                mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

                // With one method, only the left slot is shown. The right views are hidden, so
                // their handlers, which read index 1, cannot fire on a one-element list.
                mLessTwoTypeRightTv.setVisibility(View.GONE);
                mLessTwoTypeRightIv.setVisibility(View.GONE);
                mLessTwoTypeMiddleView.setVisibility(View.GONE);
                String loginLeftName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
                mLessTwoTypeLeftTv.setText(loginLeftName);
                mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
            } else if (mNPresenter.getThirdModelList().size() == 2) {
                mLoginOthersParent.setVisibility(View.GONE);
                mButtonMarginBottom.setVisibility(View.GONE);
                mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

                String loginLeftName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
                mLessTwoTypeLeftTv.setText(loginLeftName);
                mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

                String loginRightName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
                mLessTwoTypeRightTv.setText(loginRightName);
                mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
            } else {
                // Horizontal, non-reversed list. An item decoration is added on every call, so
                // calling initChildView again on the same RecyclerView would stack the spacing.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mHorizontalAdapter);
                // Exactly three items get wider spacing (30f) than four or more (20f). For
                // example, a list of 5 takes the 20f branch.
                if (mNPresenter.getThirdModelList().size() == 3) {
                    HorizontalSpaceItemDecoration decoration = new HorizontalSpaceItemDecoration(getActivity(), 30f);
                    mRecyclerView.addItemDecoration(decoration);
                } else {
                    HorizontalSpaceItemDecoration decoration = new HorizontalSpaceItemDecoration(getActivity(), 20f);
                    mRecyclerView.addItemDecoration(decoration);
                }
            }


        }
        String operatorName = SdkManager.getInstance().getLoginCachesModel().getShanYanName();
        String url = SdkManager.getInstance().getLoginCachesModel().getShanYanUrl();
        // The operator agreement link is added only when both name and URL are non-empty. For
        // example, an empty URL leaves the base privacy text unchanged.
        if (!TextUtils.isEmpty(operatorName) && !TextUtils.isEmpty(url)) {
            changePrivacyContent("《" + operatorName + "》",
                    url, "event_login_oneclick_privacy_click");
        }

        initListener();
        // The toast is re-shown only on attach. A toast already on another root stays where it is.
        layoutView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Move a toast still showing on the content root onto this dialog's container
                if (ToastManager.getInstance().isToastShowing() && ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                    // The dialog container is taken as the parent of getRootView(), which assumes
                    // that parent is a FrameLayout; a different parent type would throw
                    // ClassCastException here.
                    ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                }

            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

    }

    @Override
    protected String getViewName() {
        return ViewManager.SHAN_YAN_CLASS_NAME;
    }


    /**
     * Does nothing in this view, and neither does goToNextPage below.
     */
    @Override
    public void showDialogPrivacyContent(String title, String url) {
    }


    @Override
    public void goToNextPage() {
    }

    private void initListener() {
        // Handles taps on recycler items, where position indexes the presenter's list. Type 1000
        // opens the more-login page. Type 2 opens the account page whether or not privacy was
        // accepted. Every other type needs the privacy box checked before it logs in.
        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                ThirdModel thirdModel = mNPresenter.getThirdModelList().get(position);
                if (thirdModel.getLoginTypeInt() == 1000) {
                    showMoreLoginPage();
                } else {
                    // Stored before any privacy check so that the agree handler in
                    // processPrivacyDialog can start the right login from getCurrentModel.
                    mNPresenter.setCurrentModel(thirdModel);
                    if (thirdModel.getLoginTypeInt() == 2) {
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("pass"), "0", ActionEventManager.getEventRespData());
                        showAccountPage();
                    } else {
                        if (mCheckedPrivacy) {
                            if (thirdModel.getLoginTypeInt() == 3) {
                                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("QQ"), "0", ActionEventManager.getEventRespData());
                                mNPresenter.qqLogin();
                            } else if (thirdModel.getLoginTypeInt() == 4) {

                                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("weixin"), "0", ActionEventManager.getEventRespData());

                                mNPresenter.wechatLogin();
                            } else {
                                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction(thirdModel.getThirdViewName()), "0", ActionEventManager.getEventRespData());

                                // Types other than 3 and 4 log in through the model's own click
                                // callback. When none is set, only the choose event is sent and
                                // nothing else happens.
                                if (thirdModel.getLoginClick() != null) {
                                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(thirdModel.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                                    thirdModel.getLoginClick().onClick(null);
                                }
                            }
                        } else {
                            // Without consent, the reconfirm dialog is shown with account-style
                            // content. The chosen type is kept as a string on the presenter.
                            processPrivacyDialog(false);
                            mNPresenter.mThirdLoginType = String.valueOf(thirdModel.getLoginTypeInt());
                        }
                    }
                }
            }


        });
        // Every tap sends the click event first, whether or not privacy was accepted. Without
        // consent, the phone-style reconfirm dialog is shown and login is left to its agree
        // handler.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_oneclick_click", "0", ActionEventManager.getEventRespData());
                if (!mCheckedPrivacy) {
                    processPrivacyDialog(true);
                } else {
                    mNPresenter.shanYanLogin();
                }
            }
        });
        // Tapping the number area switches to the phone code page.
        mPhoneEditRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneCodePage();
            }
        });


        mLessTwoTypeLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left views always use index 0 and the right views index 1. This matches
                // which slots the size branches in initChildView make visible.
                ShanYanDialogView.this.goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanDialogView.this.goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanDialogView.this.goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });

        mLessTwoTypeRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanDialogView.this.goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });


        // Enlarged tap area that toggles the checkbox. privacyChecked, and so the choose event, is
        // called only when the box goes from unchecked to checked.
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
    }

    /**
     * Shows the reconfirm privacy dialog. isPhoneView selects both the dialog content and, in the
     * agree handler, whether one-tap login or the current ThirdModel's login runs.
     */
    private void processPrivacyDialog(boolean isPhoneView) {

        PrivacyContentModel primaryPrivacyNewModel;
        if (isPhoneView) {
            primaryPrivacyNewModel = mNPresenter.createPrivacyDialogPhoneContentModel();
        } else {

            primaryPrivacyNewModel = mNPresenter.createPrivacyDialogAccountContentModel();

        }
        // Tags the dialog content with the source used for privacy click tracking. The show event
        // is sent before the dialog is created.
        primaryPrivacyNewModel.setFromPage("event_login_oneclick_privacy_click");
        ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.createPrivacyNewDialog(primaryPrivacyNewModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_disagree_click", "0", ActionEventManager.getEventRespData());

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_agree_click", "0", ActionEventManager.getEventRespData());
                // Agreeing also checks the main privacy box, so later taps skip the dialog.
                mPrivacyCheckBox.setChecked(true);
                if (isPhoneView) {
                    mNPresenter.shanYanLogin();
                } else {
                    // Uses the same type mapping as the item listener: 3 for QQ, 4 for WeChat,
                    // otherwise the model's click callback. This relies on setCurrentModel having
                    // run before the dialog opened.
                    if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                        mNPresenter.qqLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                        mNPresenter.wechatLogin();
                    } else {
                        if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                            mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                        }
                    }
                }


                // Cleared after the login call returns, whichever branch ran.
                mNPresenter.isLogging = false;

            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sent on every dismissal, including after agree or disagree if those also close
                // the dialog.
                ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_window_shut", "0", ActionEventManager.getEventRespData());

            }
        });
    }

    @Override
    protected void privacyChecked() {
        ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_choose", "0", ActionEventManager.getEventRespData());
    }

    @Override
    protected void privacyClick() {
    }

    @Override
    public void init(View layoutView) {
        // Adds nothing beyond the base class initialisation.
        super.init(layoutView);


    }


    @Override
    public void getPhoneNumber(String tel, String token, String customInfo) {
    }

    @Override
    public void backPress() {
        // The return event is sent after the base back handling has run.
        super.backPress();


        ActionEventManager.sendAccountEvent("event_login_oneclick_return_click", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public void openView() {
        ActionEventManager.sendAccountEvent("event_login_oneclick_window_show", "0", ActionEventManager.getEventRespData());

        // The presenter is initialised on every open. The adapter is then refreshed so the
        // recycler shows the current list contents.
        mNPresenter.init(getActivity());
        if (mHorizontalAdapter != null) {
            mHorizontalAdapter.notifyDataSetChanged();
        }

        // The back arrow shows if the base class asks for it or if an auto-login history model
        // exists. Otherwise its visibility is left as the layout set it.
        if (showBackImage()) {
            mBackImageView.setVisibility(View.VISIBLE);
        } else {
            if (SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
                mBackImageView.setVisibility(View.VISIBLE);
            }
        }
        // Pre-checks privacy on open only when both SDK flags are on. An already checked box is
        // never cleared here.
        if (SdkManager.getInstance().isShanYanPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
            mPrivacyCheckBox.setChecked(true);
        }
    }

    @Override
    void createPresenter() {
        // Called by the base class to supply the presenter, with this view as its callback target.
        mNPresenter = new ShanYanPresenter(this);
    }

    @Override
    public int getLayoutId() {
        // The layout is looked up by resource name at runtime, so renaming the layout file breaks
        // this lookup.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_shanyan_login_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close event is sent after the base teardown has run.
        ActionEventManager.sendAccountEvent("event_login_oneclick_window_shut", "0", ActionEventManager.getEventRespData());
    }
}

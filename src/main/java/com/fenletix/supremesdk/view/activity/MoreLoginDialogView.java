/*
 * Shows a list of extra login methods in a login dialog and sends each tapped entry to its
 * matching flow. The presenter holds the entry list that the adapter draws, the currently chosen
 * entry and the privacy-accepted flag, and both the click handler and the reconfirm dialog read
 * these. sendData may supply a custom panel height, which openView applies; onDestroy resets it to
 * zero. QQ, WeChat and caller-supplied entries need the privacy flag. If it is off, a reconfirm
 * dialog opens, and agreeing resumes the chosen login.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.MoreLoginView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.MoreLoginPresenter;
import com.fenletix.supremesdk.view.adapter.MoreLoginListAdapter;
import com.fenletix.supremesdk.view.widget.SupremeGradientBorderLinearLayout;

import java.util.Map;

public class MoreLoginDialogView extends BaseLoginDialogView<MoreLoginView, MoreLoginPresenter> implements MoreLoginView{
    private ListView mListView;
    private MoreLoginListAdapter mAdapter;
    /**
     * Panel height in pixels taken from sendData. Zero means openView uses the default dimension,
     * and onDestroy sets it back to zero so the next opening without data falls back to that
     * default.
     */
    private int mNewHeight = 0;
    private SupremeGradientBorderLinearLayout mParentLl;


    @Override
    public void init(final View view) {
        super.init(view);
    }

    @Override
    public void sendData(Map map) {
        if (map!=null && !map.isEmpty()){
            // Expects a "height" entry whose string form is an integer: {"height": 600} makes
            // openView set the panel to 600 pixels.
            mNewHeight = Integer.valueOf(map.get("height").toString());
        }
    }

    @Override
    public void openView() {
        ActionEventManager.sendAccountEvent("event_login_extra_window_show","0", ActionEventManager.getEventRespData());
        mNPresenter.init(getActivity());
        // Privacy starts unaccepted on every opening and is switched on at the end of this method
        // only when two conditions hold together.
        mNPresenter.setCheckPrivacy(false);
        //设置布局的高度
        ViewGroup.LayoutParams layoutParams = mParentLl.getLayoutParams();
        // A height from sendData wins; otherwise the "supreme_sdk_dp_320" dimension resolved for
        // the current activity is used.
        if (mNewHeight!=0){
            layoutParams.height = mNewHeight;
            Logger.showLogD("新的高度:"+mNewHeight);
        }else {
            int newHeight = ResUtils.getDimenValue(getActivity(),"supreme_sdk_dp_320");
            Logger.showLogD("新的高度:"+newHeight);
            layoutParams.height = newHeight;
        }
        // Passing the edited params back through setLayoutParams is what makes the container
        // re-measure with the new height.
        mParentLl.setLayoutParams(layoutParams);

        // The reconfirm dialog below writes the agree or disagree choice into SdkManager, so an
        // earlier agreement pre-accepts privacy here only when the open-page privacy check is also
        // enabled.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()){
            mNPresenter.setCheckPrivacy(true);
        }
    }

    @Override
    void initChildView(View view) {
        super.initChildView(view);
        mListView = view.findViewById(ResUtils.getId(getActivity(), "supreme_more_login_lv"));
        mParentLl = view.findViewById(ResUtils.getId(getActivity(),"supreme_more_login_parent_ll"));
        // The adapter and the click handler index the same presenter list, so the position given
        // to choosePosition maps straight to an entry in it.
        mAdapter = new MoreLoginListAdapter(getActivity(), mNPresenter.getThirdModelList());
        mListView.setAdapter(mAdapter);
        mAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                ThirdModel thirdModel = mNPresenter.getThirdModelList().get(position);
                // Stored before branching so the reconfirm dialog's agree handler can resume the
                // login for this entry after privacy is accepted.
                mNPresenter.setCurrentModel(thirdModel);
                // Types 1 and 5 both open a phone-based flow. The isShanYanOpen page is used when
                // that view is enabled, otherwise the phone code page. Neither type, nor type 2,
                // checks privacy first.
                if (thirdModel.getLoginTypeInt() == 1 || thirdModel.getLoginTypeInt() == 5){
                    if (SdkManager.getInstance().getViewManager().isShanYanOpen()){
                        //闪验登陆
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("oneclick"),"0",ActionEventManager.getEventRespData());
                        showShanYanPage();
                    }else {
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("phone"),"0",ActionEventManager.getEventRespData());
                        showPhoneCodePage();
                    }
                } else if (thirdModel.getLoginTypeInt() == 2){
                    showAccountPage();
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("pass"),"0",ActionEventManager.getEventRespData());
                }else if (thirdModel.getLoginTypeInt() == 3){
                    //qq登陆
                    if (!mNPresenter.isCheckPrivacy()){
                        processPrivacyDialog();
                        return;
                    }
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("QQ"),"0",ActionEventManager.getEventRespData());
                    mNPresenter.qqLogin();
                }
                else if (thirdModel.getLoginTypeInt() == 4){
                    //微信登陆
                    if (!mNPresenter.isCheckPrivacy()){
                        processPrivacyDialog();
                        return;
                    }
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("weixin"),"0",ActionEventManager.getEventRespData());
                    mNPresenter.wechatLogin();
                }else {
                    // Any other type is a caller-supplied method. After the privacy check it logs
                    // the choice under the entry's view name. Only if a click listener is set does
                    // it log the call and invoke that listener with a null View.
                    if (!mNPresenter.isCheckPrivacy()){
                        processPrivacyDialog();
                        return;
                    }
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction(thirdModel.getThirdViewName()),"0",ActionEventManager.getEventRespData());
                    //其他登陆方式，调用其点击回调
                    if (thirdModel.getLoginClick()!=null){
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(thirdModel.getThirdViewName()),"0",ActionEventManager.getEventRespData());
                        thirdModel.getLoginClick().onClick(null);
                    }
                }
            }
        });

    }

    @Override
    protected void privacyClick() {

    }

    @Override
    protected void privacyChecked() {
        ActionEventManager.sendAccountEvent("event_login_pass_privacy_choose","0",ActionEventManager.getEventRespData());
    }

    @Override
    public void backPress() {
        super.backPress();
        ActionEventManager.sendAccountEvent("event_login_extra_return_click","0",ActionEventManager.getEventRespData());
    }

    @Override
    void createPresenter() {
        mNPresenter = new MoreLoginPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(),"supreme_fragment_more_login_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNewHeight = 0;
        ActionEventManager.sendAccountEvent("event_login_extra_window_shut","0",ActionEventManager.getEventRespData());
    }

    /**
     * Builds the reconfirm dialog from presenter content with disagree, agree and dismiss
     * handlers. Both choices write the same value to the presenter flag, the "login_other_privacy"
     * preference and SdkManager, so the choice carries over to later openings.
     */
    private void processPrivacyDialog(){
        PrivacyContentModel accountContentModel = mNPresenter.createPrivacyDialogAccountContentModel();
        ActionEventManager.sendAccountEvent("event_login_extra_privacy_reconfirm_show","0",ActionEventManager.getEventRespData());
        mNPresenter.createPrivacyNewDialog(accountContentModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNPresenter.setCheckPrivacy(false);
                SpUtils.setSpBoolean(getActivity(),"login_other_privacy",false);
                SdkManager.getInstance().setLoginOtherPrivacyCheck(false);
                ActionEventManager.sendAccountEvent("event_login_extra_privacy_reconfirm_disagree","0",ActionEventManager.getEventRespData());
            }
        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionEventManager.sendAccountEvent("event_login_extra_privacy_reconfirm_agree","0",ActionEventManager.getEventRespData());
                        mNPresenter.setCheckPrivacy(true);
                        SpUtils.setSpBoolean(getActivity(),"login_other_privacy",true);
                        SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
                        // Resumes the login for the entry saved by choosePosition: type 3 runs
                        // qqLogin, type 4 runs wechatLogin, and anything else runs the entry's
                        // click listener if one exists.
                        if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3){
                            //登陆方式为qq
                            mNPresenter.qqLogin();
                        }else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4){
                            //登陆方式为微信登陆
                            mNPresenter.wechatLogin();
                        }else {
                            //登陆方式为其他
                            if (mNPresenter.getCurrentModel().getLoginClick()!=null){
                                mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                            }
                        }
                        // Clears the presenter's isLogging field once the resumed login call has
                        // returned.
                        mNPresenter.isLogging = false;
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Fires whenever the dialog closes, whichever button was pressed.
                        ActionEventManager.sendAccountEvent("event_login_extra_privacy_reconfirm_shut","0",ActionEventManager.getEventRespData());
                    }
                });
    }
}

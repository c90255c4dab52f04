/*
 * Shows the saved-accounts login page: the most recent account is displayed with its icon and
 * name, a dropdown popup lists the other saved accounts, and a password field starts from a fixed
 * placeholder string. The view sends clicks to HistoryPresenter, which owns the account list and
 * the selected model, and sends page changes through mListener and the view manager. Choosing an
 * account moves it to the front of the presenter's list. Deleting one updates the selection and
 * the dropdown, or leaves the page once the list is empty. The fields mCurrentPassword, isOpen and
 * isPasswordChange are shared by the text watcher, the eye icon and the delete dialog to track
 * whether the placeholder is still in the field.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.HistoryView;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.presenter.HistoryPresenter;
import com.fenletix.supremesdk.view.adapter.HistoryExpendListAdapter;
import com.fenletix.supremesdk.view.widget.HistoryDialog;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the HistoryView callback target and the owner of the HistoryPresenter built in
 * createPresenter, which every handler below goes through.
 */
public class HistoryDialogView extends BaseLoginDialogView<HistoryView, HistoryPresenter> implements HistoryView {

    private TextView mLoginOthersText;
    private RelativeLayout mAccountParentRl;
    private RelativeLayout mPasswordParent;
    private ListView mExpendList;
    private ImageView mExpendListImage;
    private ImageView mAccountImage;
    private ImageView mShowHistoryImage;
    private TextView mAccountText;
    private EditText mPasswrodEdittext;
    private SupremeCustomButton mLoginButton;
    private PopupWindow popupWindow;
    private HistoryExpendListAdapter spinnerAdapter;
    /**
     * True while the password field is taken to still hold the untouched placeholder. The first
     * shortening edit or the first eye-icon click sets it false, and openView sets it true again.
     */
    private boolean isOpen = true;
    /**
     * Reference string for the text watcher's length comparisons. It holds the placeholder until
     * the user grows the text past it or it is cleared, and from then on it holds the latest
     * longer text.
     */
    private String mCurrentPassword ;
    private boolean isPasswordChange ;
    private static final int ROTATION_ANGLE = 180;

    @Override
    public void init(View rootView) {
      isPasswordChange = false;
        // Seeds the placeholder before the base initialisation runs, so the text watcher always
        // has a non-null reference string.
        mCurrentPassword = "79ed79";
        super.init(rootView);
        initDataAndRefreshPage();
        // When this page is attached again while a toast is showing on the activity content view,
        // the toast is shown again in this page's parent FrameLayout so it stays visible over the
        // page.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (ToastManager.getInstance().isToastShowing()
                        && ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                    FrameLayout rootView = (FrameLayout) getRootView().getParent();
                    ToastManager.getInstance().showToast(rootView, ToastManager.getInstance().getContent());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }

    @Override
    public void openView() {
        ActionEventManager.sendAccountEvent("event_login_history_window_show",
                "0", ActionEventManager.getEventRespData());
        // Resets all password state each time the page opens, because a session that ended
        // mid-edit would otherwise leave a stale reference string and eye state.
        isPasswordChange = false;
        isOpen = true;
        /** 重置为掩码占位密码 **/
        mCurrentPassword = "79ed79";
        mShowHistoryImage.setVisibility(View.GONE);
        mNPresenter.init(getActivity());
        List<HistoryAccountModel> models = mNPresenter.getModelList();
        if (!models.isEmpty()) {
            // Writes the placeholder into the first model, so a login started without editing
            // sends the placeholder and not text left over from an earlier session.
            models.get(0).setPassword(mCurrentPassword);
            refreshAccountAndPassword(models.get(0));
            // 重新设置默认的选中帐号
            mNPresenter.setModel(models.get(0));
        }
        mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_btn_history_account_pull_down_img"));
    }

    private void initDataAndRefreshPage() {
        // With no saved accounts the history page has nothing to show, so control goes at once to
        // the phone-code page or the account page, as the view manager chooses.
        if (mNPresenter.getModelList().isEmpty()) {
            if (SdkManager.getInstance().getViewManager().showPhoneCodePage()) {
                showPhoneCodePage();
            } else {
                showAccountPage();
            }
        }
    }

    @Override
    void initChildView(View rootView) {
        super.initChildView(rootView);
        mAccountParentRl = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_account_parent_rl"));
        mLoginOthersText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_others_text"));
        mLoginButton = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_button"));
        mPasswordParent = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_password_parent"));
        mPasswrodEdittext = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_history_password_edittext"));
        mExpendListImage = rootView.findViewById(ResUtils.getId(getActivity(), "login_history_account_expend_icon"));
        mShowHistoryImage = rootView.findViewById(ResUtils.getId(getActivity(), "login_history_password_show_icon"));
        mShowHistoryImage.setVisibility(View.GONE);
        mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_btn_history_account_pull_down_img"));
        mAccountImage = rootView.findViewById(ResUtils.getId(getActivity(), "login_history_account_icon"));
        mAccountText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_history_account_text"));
        mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_btn_history_account_pull_down_img"));
        //默认第一个帐号 (an empty list is routed away by initDataAndRefreshPage)
        if (!mNPresenter.getModelList().isEmpty()) {
            refreshAccountAndPassword(mNPresenter.getModelList().get(0));
            mNPresenter.setModel(mNPresenter.getModelList().get(0));
        }
        mLoginOthersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_options_click",
                        "0", ActionEventManager.getEventRespData());
                //其他方式登录
                SdkManager.getInstance().getViewManager().setViewType("login");
                String loginName = SdkManager.getInstance().getViewManager().getHistoryOtherView();
                mListener.goToNextPage(loginName, false, new HashMap<String, String>());
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNPresenter.autoLoginV2(getActivity());
            }
        });
        mAccountParentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_history_window_dropmenu_click",
                        "0", ActionEventManager.getEventRespData());
                // The arrow's rotation doubles as the open/closed flag. It is 0 when closed,
                // showHistoryDataView turns it to 180, and the dismiss listener turns it back to
                // 0.
                if (mExpendListImage.getRotation() == 0) {
                    showHistoryDataView();
                } else {
                    popupWindowDismiss();
                }
            }
        });
        mPasswrodEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // First branch: a non-empty text shorter than the reference string means the user
                // deleted characters. The field is masked once, and isOpen goes false. Example:
                // the six-character placeholder is shortened to five, 5 < 6, so the field is
                // masked.
                if(s.toString().length() != 0 && (mCurrentPassword.length() > s.toString().length())){
                    if(isOpen){
                        mShowHistoryImage.setBackground(ResUtils.getDrawable(getActivity(),"supreme_eye_close_img"));
                        mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    isOpen = false ;
                }else if (mCurrentPassword.length() < s.toString().length() ){
                    if( !s.toString().startsWith("79ed79")){
                        mShowHistoryImage.setVisibility(View.VISIBLE);
                    }
                    isPasswordChange = true ;
                    mCurrentPassword = s.toString();
                }
                // Every change, including an empty one, is copied into the selected model, so the
                // login button always sends the field's current text.
                mNPresenter.getModel().setPassword(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mShowHistoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click while the placeholder is still in place clears the field instead
                // of revealing it. Later clicks switch between masked and plain text.
                if (isOpen) {
                    //清空密码
                    setPswdEmpty();
                    mShowHistoryImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                    mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isOpen = false ;
                } else {
                    if (mPasswrodEdittext.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                        //闭眼隐藏密码
                        mShowHistoryImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                        mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        //睁眼显示密码
                        mShowHistoryImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_open_img"));
                        mPasswrodEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    //设置光标在当前显示的密码位置末尾处
                    mPasswrodEdittext.setSelection(mPasswrodEdittext.getText().length());
                }
            }
        });
    }

    /** 设置密码为空**/
    private void setPswdEmpty(){
        // Clears the reference string before setText. The empty text then matches neither branch
        // of the watcher, and the next typed character takes the grow branch, which shows the eye
        // icon.
        isPasswordChange = true ;
        mCurrentPassword = "";
        mPasswrodEdittext.setText("");
    }

    private void showHistoryDataView() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(ResUtils.getLayoutId(getActivity(), "supreme_history_account_list_layout"), null);
        int x = mAccountParentRl.getWidth();
        // Makes the popup exactly as wide as the account row. It is not focusable but touches
        // outside it are accepted, and together with the background drawable this lets a tap
        // elsewhere dismiss it while the keyboard stays usable.
        popupWindow = new PopupWindow(view, x, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = ResUtils.getDrawable(getActivity(), "supreme_listview_bg_shape");
        popupWindow.setBackgroundDrawable(drawable);
        mExpendList = view.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_expend_list"));
        // With more than three saved accounts, the list height is capped at a fixed dimension so
        // the popup scrolls instead of growing.
        if (mNPresenter.getModelList().size() > 3) {
            PackUtils.getInstance().getSDKParams().getString("screenOrientation", "sensorPortrait");
            ViewGroup.LayoutParams params = mExpendList.getLayoutParams();
            params.height = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_130");
            mExpendList.setLayoutParams(params);
        }
        spinnerAdapter = new HistoryExpendListAdapter(getActivity(), mNPresenter.getModelList(), mNPresenter.getLoginTypeAndIcon());
        mExpendList.setAdapter(spinnerAdapter);
        spinnerAdapter.setItemDeleteListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                // The delete icon reports a position in the presenter's list. That list is the
                // same one the adapter shows, so the index picks the right model.
                showDeleteDialog(mNPresenter.getModelList().get(position));
            }
        });
        // 写上去select的事件
        mExpendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindowDismiss();
                ActionEventManager.sendAccountEvent("event_login_history_account_click",
                        "0", ActionEventManager.getEventRespData());
                HistoryAccountModel tmpModel = mNPresenter.getModelList().get(i);
                mNPresenter.setModel(tmpModel);
                refreshAccountAndPassword(tmpModel);
                if (mNPresenter.getModelList().size() > 1) {
                    // Moves the chosen account to the front of the list, which is also what the
                    // page shows on open. Example: choosing index 2 in [A, B, C] gives [C, B, A].
                    // With a single account there is nothing to swap.
                    Collections.swap(mNPresenter.getModelList(), 0, i);
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mExpendListImage.animate().rotation(0).start();
                // Clearing the reference lets popupWindowDismiss work as a no-op once the popup is
                // gone.
                popupWindow = null;
            }
        });
        mExpendListImage.animate().rotation(ROTATION_ANGLE).start();
        refreshPopupWindowLocation();
    }

    /**
     * 多窗口模式下刷新悬停窗口的位置
     */
    private void refreshPopupWindowLocation() {
        int[] array = new int[2];
        mAccountParentRl.getLocationOnScreen(array);
        // Screen coordinates are used by default. In multi-window mode on API 24+ the coordinates
        // are taken within the window instead, because then the window does not start at the
        // screen origin.
        int x = array[0], y = array[1];
        int[] window = new int[2];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity context = FENLETIX.getInstance().getContext();
            if (context.isInMultiWindowMode()) {
                mAccountParentRl.getLocationInWindow(window);
                x = window[0];
                y = window[1];
            }
        }
        // Places the popup under the account row with a 4 dp gap, measured from the row's top plus
        // its height.
        popupWindow.showAtLocation(getRootView(), Gravity.NO_GRAVITY, x, y + mAccountParentRl.getHeight()
                + Utils.dp2px(getActivity(), 4));
    }

    private void popupWindowDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public int getItemViewHeight() {
        // Measures row 0 with unspecified size constraints to get its natural height. This needs
        // the popup to have been built once, so that spinnerAdapter exists, and needs at least one
        // account.
        ViewGroup viewGroup = (ViewGroup) spinnerAdapter.getView(0, null, mExpendList);
        viewGroup.measure(0, 0);
        return viewGroup.getMeasuredHeight();
    }

    private void refreshAccountAndPassword(HistoryAccountModel model) {
        mNPresenter.setModel(model);
        Drawable head = null;
        // Maps the model's login type to a drawable name. When no drawable is found, the previous
        // icon stays in place.
        String headurl = mNPresenter.getLoginTypeAndIcon().get(model.getType());
        head = ResUtils.getDrawable(getActivity(), headurl);
        if (head != null) {
            mAccountImage.setBackground(head);
        }
        mAccountText.setText(model.mAccountName);
        mExpendListImage.setBackgroundResource(ResUtils.getDrawableId(getActivity(), "supreme_btn_history_account_pull_down_img"));
    }

    private void showDeleteDialog(final HistoryAccountModel deleteModel) {
        ActionEventManager.sendAccountEvent("event_login_history_delete_reconfirm_window_show",
                "0", ActionEventManager.getEventRespData());
        final HistoryDialog dialog = new HistoryDialog(getActivity());
        // cannot touch
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_history_delete_reconfirm_cancel_click",
                        "0", ActionEventManager.getEventRespData());
                dialog.dismiss();
                if (mNPresenter.getModel() != null) {
                    mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_btn_history_account_pull_down_img"));
                }
            }
        });
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any delete resets the reference string to the placeholder. The else branch below
                // resets the eye state only when the deleted account was the selected one.
                mCurrentPassword = "79ed79";
                ActionEventManager.sendAccountEvent("event_login_history_delete_reconfirm_confirm_click",
                        "0", ActionEventManager.getEventRespData());
                // Deleting the selected account closes the dropdown first, before the presenter
                // changes the list it holds.
                if (deleteModel.getSndaId().equals(mNPresenter.getModel().getSndaId())) {
                    popupWindowDismiss();
                }
                mNPresenter.deleteLocalAccountHistory(deleteModel);
                dialog.dismiss();
                // If the selected account was the last one, the page cannot show anything, so it
                // switches to the other-login view type and navigates with the flag set to true.
                if (deleteModel.getSndaId().equals(mNPresenter.getModel().getSndaId()) && mNPresenter.getModelList().size() == 0) {
                    popupWindowDismiss();
                    SdkManager.getInstance().getViewManager().setViewType("login");
                    String loginName = SdkManager.getInstance().getViewManager().getHistoryOtherView();
                    mListener.goToNextPage(loginName, true, new HashMap<String, String>());
                } else {
                    // Otherwise some account remains. The front entry becomes the selection only
                    // if the deleted account was the selected one.
                    HistoryAccountModel accountModel = mNPresenter.getModelList().get(0);
                    if (deleteModel.getSndaId().equals(mNPresenter.getModel().getSndaId())) {
                        refreshAccountAndPassword(accountModel);
                        isPasswordChange = false ;
                        mShowHistoryImage.setVisibility(View.GONE);
                    }

                    // With two or more accounts left the open list is refreshed. With one left
                    // there is nothing to choose from, so the popup closes and the arrow image is
                    // reset.
                    if (mNPresenter.getModelList().size() > 1) {
                        spinnerAdapter.notifyDataSetChanged();
                    } else {
                        popupWindowDismiss();
                        mExpendListImage.setBackgroundResource(ResUtils.getDrawableId(getActivity(), "supreme_btn_history_account_pull_down_img"));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup so it does not outlive the page's window.
        popupWindowDismiss();
        ActionEventManager.sendAccountEvent("event_login_history_window_shut",
                "0", ActionEventManager.getEventRespData());
    }

    @Override
    void createPresenter() {
        mNPresenter = new HistoryPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_history_login_layout");
    }

    @Override
    public void showLoginPage() {
        // Navigation is delayed by one second on the main thread, so a message shown just before
        // it can still be seen. The popup is closed inside the delayed task, right before the page
        // changes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().getViewManager().setViewType("login");
        String loginName = SdkManager.getInstance().getViewManager().getHistoryOtherView();
        popupWindowDismiss();
        mListener.goToNextPage(loginName, false, new HashMap<String, String>());
            }
        },1000);

    }

    @Override
    public void setShowBackImage(boolean show){
    }

    @Override
    protected boolean showBackImage(){
        return false ;
    }

    @Override
    protected void showMoreLoginPage() {

    }
}

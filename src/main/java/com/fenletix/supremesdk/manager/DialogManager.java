/*
 * Singleton that owns the SDK's dialogs: the login and pay dialogs, the loading dialog and one-off
 * confirmation dialogs. The login and pay dialog fields act as open-guards: a show call returns
 * early while the field is non-null, so the field has to be cleared through its setter before
 * another dialog can open. The loading dialog is created lazily on an activity, rebuilt on the
 * SDK's current activity when the stored one is gone, and reset to null when dismissed. The
 * confirmation dialogs report clicks through ActionEventManager events and SDK callback codes such
 * as 1003 for logout and 1004 for exiting the game, while page views are created from a class name
 * by reflection.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.view.activity.BaseDialogView;
import com.fenletix.supremesdk.view.activity.SupremeLoginDialog;
import com.fenletix.supremesdk.view.activity.SupremePayDialog;
import com.fenletix.supremesdk.view.widget.ExitDialog;
import com.fenletix.agreement.utils.LinkMovementMethodOverride;
import com.fenletix.supremesdk.view.widget.LoadingDialog;
import com.fenletix.supremesdk.view.widget.PrivacyNewDialog;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;
import com.fenletix.supremesdk.view.widget.SupremeLoadingDialog;

public class DialogManager {

    /**
     * Built lazily from the SDK activity on the first getLayoutInflater call and not refreshed
     * when that activity changes, unless setLayoutInflater replaces it.
     */
    private LayoutInflater mLayoutInflater;

    @Deprecated
    private LoadingDialog mLoadingDialog;

    /**
     * Current loading dialog, where null means none; dismissSupremeDialog resets it to null so the
     * next show builds a new one.
     */
    private SupremeLoadingDialog mSupremeLoadingDialog;
    /**
     * A non-null value blocks showSupremeLoginDialog from opening another login dialog, whether or
     * not this one is still showing.
     */
    private SupremeLoginDialog mSupremeLoginDialog;
    /**
     * A non-null value blocks showSupremePayDialog in the same way as the login dialog field.
     */
    private SupremePayDialog mSupremePayDialog;

    private DialogManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, lazily, on the first getInstance call.
     */
    private static class LoadingDialogManagerHolder {
        private static final DialogManager INSTANCE = new DialogManager();
    }

    public static DialogManager getInstance() {
        return LoadingDialogManagerHolder.INSTANCE;
    }


    @Deprecated
    public LoadingDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public SupremeLoadingDialog getSupremeLoadingDialog() {
        return mSupremeLoadingDialog;
    }

    public void setSupremeLoadingDialog(SupremeLoadingDialog mSupremeLoadingDialog) {
        this.mSupremeLoadingDialog = mSupremeLoadingDialog;
    }

    public LayoutInflater getLayoutInflater() {
        if(mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }
        return mLayoutInflater;
    }

    /**
     * className must name a BaseDialogView subclass that has an accessible no-argument
     * constructor. An unknown class name is rethrown as a RuntimeException, and the returned view
     * already carries the navigation listener.
     */
    public BaseDialogView createView(String className, final ViewChangeListener viewChangeListener) {

        BaseDialogView view = null;
        try {
            view = (BaseDialogView) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            Logger.showLogD("view create IllegalAccessException");
        } catch (InstantiationException e) {
            Logger.showLogD("view create InstantiationException");
        }
        view.setListener(viewChangeListener);

        return view;
    }

    public void setLayoutInflater(LayoutInflater mLayoutInflater) {
        this.mLayoutInflater = mLayoutInflater;
    }

    /**
     * Always read from SdkManager, so every dialog is built on whatever activity the SDK currently
     * holds.
     */
    public Activity getActivity(){
        return SdkManager.getInstance().getActivity();
    }

    //展示登陆dialog
    public  void  showSupremeLoginDialog(){
        // The guard is the field, not isShowing, so a dialog that was dismissed without clearing
        // the field still blocks a new one.
        if(mSupremeLoginDialog != null ){
            Logger.showLogD("dialog is showing");
            return;
        }
        // With no live activity the caller receives code 1001 instead of a dialog.
        if (getActivity() == null||getActivity().isFinishing() || getActivity().isDestroyed()) {
            SdkManager.getInstance().callBackRunOnUiThread(1001, "登录界面异常");
            return;
        }

        mSupremeLoginDialog = new SupremeLoginDialog(getActivity());
        mSupremeLoginDialog.show();
    }

    //展示支付dialog
    public  void  showSupremePayDialog(){
        if(mSupremePayDialog != null ){
            Logger.showLogD("dialog is showing");
            return;
        }
        // The pay dialog reports a missing or dying activity with code 2001.
        if (getActivity() == null||getActivity().isFinishing() || getActivity().isDestroyed()) {
            SdkManager.getInstance().callBackRunOnUiThread(2001, "支付界面异常");
            return;
        }

        mSupremePayDialog = new SupremePayDialog(getActivity());
        mSupremePayDialog.show();
    }

    public SupremePayDialog getSupremePayDialog(){
        return  mSupremePayDialog;
    }

    public SupremeLoginDialog getSupremeLoginDialog(){
        return  mSupremeLoginDialog;
    }

    /**
     * Dismisses the dialog only and does not clear mSupremeLoginDialog.
     */
    public void disMissSupremeLoginDialog(){
        if(getSupremeLoginDialog()!=null&&getSupremeLoginDialog().isShowing()){
            getSupremeLoginDialog().dismiss();
        }
    }

    public void disMissSupremePayDialog(){
        if(getSupremePayDialog()!=null&&getSupremePayDialog().isShowing()){
            getSupremePayDialog().dismiss();
        }
    }

    public void setSupremeLoginDialog(SupremeLoginDialog supremeLoginDialog){
        this.mSupremeLoginDialog= supremeLoginDialog;
    }

    public void setSupremePayDialog(SupremePayDialog mSupremePayDialog) {
        this.mSupremePayDialog = mSupremePayDialog;
    }

    @Deprecated
    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.mLoadingDialog = loadingDialog;
    }

    @Deprecated
    public void showDialog(Activity activity) {
        if (activity == null) {
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(activity);
        }

        if (!mLoadingDialog.isShowing()) {
            // getActivityContext() is cast to Activity, so the legacy dialog must have been built
            // with an activity context; a gone activity causes a rebuild on the SDK's current
            // activity before showing.
            Activity dActivity = (Activity) mLoadingDialog.getActivityContext();
            if (dActivity == null || dActivity.isDestroyed() || dActivity.isFinishing()) {
                //检验到上下文已销毁，重新创建
                mLoadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
            }
            mLoadingDialog.show();
        }
    }

    @Deprecated
    public void showDialogTips() {
        if (mLoadingDialog != null) {
            mLoadingDialog.showTips();
        }
    }

    /**
     * 展示Dialog
     *
     * @param activity
     * @param content
     * @param type     1:单行+蒙层，2:两行+蒙层，3:单行
     */
    public void showSupremeDialog(Activity activity, String content, int type) {
        // A null activity means nothing is shown and no dialog is created.
        if (activity == null) {
            return;
        }

        // The first call creates the dialog on the given activity; later calls act only while it
        // is hidden, so a call made while it is showing changes neither its text nor its style.
        if (mSupremeLoadingDialog == null) {
            mSupremeLoadingDialog = new SupremeLoadingDialog(activity);
            mSupremeLoadingDialog.show();
            // type selects the layout: 1 is one line with a mask, 2 is two lines with a mask, 3 is
            // one line without a mask; any other value shows the dialog without calling a content
            // method.
            if (type == 1) {
                mSupremeLoadingDialog.showLoginOneLineLoading(content, true);
            } else if (type == 2) {
                mSupremeLoadingDialog.showLoginTwoLinesLoading(content);
            } else if (type == 3) {
                mSupremeLoadingDialog.showLoadingOneLineWithoutMask(content);
            }
        } else if (!mSupremeLoadingDialog.isShowing()) {
            //将现有的获取
            Activity dActivity = mSupremeLoadingDialog.getActivity();
            // When the stored activity is gone, the dialog is rebuilt on the SDK's current
            // activity, not on the activity passed in.
            if (dActivity == null || dActivity.isDestroyed() || dActivity.isFinishing()) {
                //检验到上下文已销毁，重新创建上下文
                mSupremeLoadingDialog = new SupremeLoadingDialog(SdkManager.getInstance().getActivity());
            }
            mSupremeLoadingDialog.show();
            if (type == 1) {
                mSupremeLoadingDialog.showLoginOneLineLoading(content, true);
            } else if (type == 2) {
                mSupremeLoadingDialog.showLoginTwoLinesLoading(content);
            } else if (type == 3) {
                mSupremeLoadingDialog.showLoadingOneLineWithoutMask(content);
            }

        }
    }

    //用于登录过程
    public void changeSupremeDialog(String content) {
        // Only updates the text of an existing dialog; with no dialog the call does nothing.
        if (mSupremeLoadingDialog != null) {
            mSupremeLoadingDialog.showLoadingThirdLoginSupremeLoginState(content);
        }
    }

    //取消Dialog
    public void dismissSupremeDialog() {
        if (mSupremeLoadingDialog != null && mSupremeLoadingDialog.isShowing()) {
            mSupremeLoadingDialog.dismiss();
        }
        // The field is cleared even when nothing was showing, so the next showSupremeDialog builds
        // a fresh dialog on the activity it is given.
        setSupremeLoadingDialog(null);
    }

    //取消Dialog 且 关闭登录Dialog
    public void dismissSupremeDialogWithCloseLoginDialog() {
        if (mSupremeLoadingDialog != null && mSupremeLoadingDialog.isShowing()) {
            mSupremeLoadingDialog.dismiss();
        }

        // The login dialog is dismissed here, but mSupremeLoginDialog is left set.
        if (mSupremeLoginDialog != null && mSupremeLoginDialog.isShowing()) {
            mSupremeLoginDialog.dismiss();
        }
        setSupremeLoadingDialog(null);
    }

    @Deprecated
    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // cancel() rather than dismiss(), so any cancel listener on the legacy dialog also
            // runs before it closes.
            mLoadingDialog.cancel();
        }
        setLoadingDialog(null);
    }

    @Deprecated
    public void dismissLoadingWithCloseLoginDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (mSupremeLoginDialog != null && mSupremeLoginDialog.isShowing()) {
            mSupremeLoginDialog.dismiss();
        }

        setLoadingDialog(null);
    }

    /**
     * Switch-account confirmation: reports that the window is shown, then wires the left button to
     * cancel and the right button to confirm.
     */
    public void createLogoutDialog(final Activity activity) {
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Every event from this dialog uses status "0" and an empty response map.
        ActionEventManager.sendAccountEvent("event_login_account_switch_reconfirm_window_show", "0",
                ActionEventManager.getEventRespData());
        dialog.getContentText().setText(ResUtils.getString(activity,"switch_account_dialog_text"));

        SupremeCustomButton leftButton = dialog.getLeftButton();

        leftButton.setText(ResUtils.getString(activity,"switch_account_dialog_cancel_button_text"));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_account_switch_reconfirm_cancel_click", "0",
                        ActionEventManager.getEventRespData());
                dialog.dismiss();
            }
        });

        SupremeCustomButton rightButton = dialog.getRightButton();
        rightButton.setText(ResUtils.getString(activity,"switch_account_dialog_sure_button_text"));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_account_switch_reconfirm_confirm_click", "0",
                        ActionEventManager.getEventRespData());

                // Local login state is cleared before the 1003 logout callback is issued, so the
                // host already sees a logged-out SDK when it handles that callback.
                SdkManager.getInstance().setLoginModel(null);
                SdkManager.getInstance().getViewManager().setLogoutCall(true);
                SdkManager.getInstance().setLogin(false);
                dialog.dismiss();
                SdkManager.getInstance().callBackRunOnUiThread(1003, "logout");

                // The switch event is sent after callBackRunOnUiThread returns, as the last step
                // of the confirmation.
                ActionEventManager.sendAccountEvent("event_login_account_switch", "0",
                        ActionEventManager.getEventRespData());
            }
        });
    }


    /**
     * The left button confirms the exit with code 1004, and the right button only closes the
     * dialog; no texts are set on this dialog.
     */
    public void createExitGameDialog(Activity activity) {
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SdkManager.getInstance().callBackRunOnUiThread(1004, "exit game");
            }
        });

        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Asks whether to abandon the payment; each button dismisses the dialog first and then runs
     * the caller's listener with the clicked view, so both listeners must be non-null.
     */
    public void createQRCodePayDialog(Activity activity,
                                           final View.OnClickListener cancelClick,
                                           final View.OnClickListener continueClick){
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
            dialog.getContentText().setText("是否放弃本次支付？");
        SupremeCustomButton leftButton = dialog.getLeftButton();
            leftButton.setText("狠心离开");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelClick.onClick(v);
            }
        });
        SupremeCustomButton rightButton = dialog.getRightButton();
            rightButton.setText("继续支付");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                continueClick.onClick(v);
            }
        });
    }

    /**
     * Shows privacy text with clickable spans: the centre button accepts and the close area
     * cancels. Every dismissal, including those made by the buttons, reaches onDismissListener,
     * which must therefore be non-null.
     */
    public void createPrivacyNewDialog(Activity activity, SpannableStringBuilder content,
                                       final View.OnClickListener cancelClick,
                                       final View.OnClickListener sureClick,
                                       DialogInterface.OnDismissListener onDismissListener){

        final PrivacyNewDialog dialog = new PrivacyNewDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismissListener.onDismiss(dialogInterface);
            }
        });

        final TextView contentTextView = dialog.getContentText();
        contentTextView.setBackgroundResource(android.R.color.transparent);
        contentTextView.setText(content);
        // LinkMovementMethod makes the spans in content clickable.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs on every global layout pass and is never removed; while the text spans more than
        // one line, each pass installs a new LinkMovementMethodOverride touch handler.
        contentTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentTextView != null) {
                    int lineCount = contentTextView.getLineCount();
                    if (lineCount > 1) {
                        contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
                    }
                }
            }
        });
        // Also installed right away, so single-line text gets the same touch handling.
        contentTextView.setOnTouchListener(new LinkMovementMethodOverride());

        dialog.getCenterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sureClick.onClick(v);
            }
        });
        dialog.getCloseRl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelClick.onClick(v);
            }
        });
    }
}

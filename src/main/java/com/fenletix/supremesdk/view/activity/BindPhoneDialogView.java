/*
 * Drives a phone-binding page: the user enters a phone number, requests an SMS code and submits
 * both through BindPhonePresenter, which reports back through the BindPhoneView methods here. A
 * click on the code label starts a request only when the label shows its idle text. beginTimer
 * then runs a 60-second countdown on that label, using a main-looper Handler and a self-reposting
 * Runnable that share mCount. Closing reports code 3002 to the SDK callback, and onDestroy sets
 * isDestroy so a running countdown stops rescheduling. Show, click and shut events are sent to
 * ActionEventManager along the way.
 */
package com.fenletix.supremesdk.view.activity;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.BindPhoneView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.BindPhonePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

/**
* Describe：手机号绑定页面
*/
public class BindPhoneDialogView extends BaseDialogView<BindPhoneView, BindPhonePresenter> implements BindPhoneView {

    private ImageView mCloseImage;
    private EditText mPhoneEditText;
    private EditText mSmsEditText;
    private TextView mGetCodeText;
    private SupremeCustomButton mBindButton;
    private RelativeLayout mSmsCodeRelativeLayout;
    private LinearLayout mPhoneLinearLayout;
    /**
     * Seconds left in the SMS countdown, reset to 60 on each code request and decremented once per
     * tick.
     */
    private int mCount = 60;
    /**
     * Created lazily by beginTimer and reused for later countdowns.
     */
    private Handler mHandler;
    private boolean isDestroy = false;

    @Override
    public void backPress() {
        super.backPress();
        // Cancelling also closes the login dialog and reports code 3002, with a bind-cancelled
        // message, to the SDK callback on the UI thread.
        DialogManager.getInstance().disMissSupremeLoginDialog();
        SdkManager.getInstance().callBackRunOnUiThread(3002, "绑定取消");
    }

    @Override
    public void endLoading() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    @Override
    public void init(View mRootView) {
        super.init(mRootView);
    }

    @Override
    public void openView() {
        ActionEventManager.sendAccountEvent("event_bind_phone_window_show", "0", ActionEventManager.getEventRespData());
    }

    @Override
    void initChildView(View rootView) {

        // Phone input is capped at 11 characters and the SMS code at 6.
        InputFilter[] filters1 = {new InputFilter.LengthFilter(11)};

        mCloseImage = (ImageView) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_close_image"));
        mPhoneEditText = (EditText) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_number_edittext"));
        mPhoneEditText.setFilters(filters1);
        InputFilter[] filters2 = {new InputFilter.LengthFilter(6)};
        mSmsEditText = (EditText) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_sms_code_edittext"));
        mSmsEditText.setFilters(filters2);
        mGetCodeText = (TextView) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_get_sms_code"));
        mBindButton = (SupremeCustomButton) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_button"));
        mPhoneLinearLayout = (LinearLayout) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_parent_ll"));
        mSmsCodeRelativeLayout = (RelativeLayout) rootView.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_sms_code_parent_rl"));

        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        mGetCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a timer runs the label holds a countdown such as "42s", so this equality
                // check ignores clicks until the label shows the idle text again.
                if (mGetCodeText.getText().equals(ResUtils.getString(getActivity(), "bind_phone_get_sms_code"))) {
                    String phoneNum = mPhoneEditText.getText().toString();
                    if (TextUtils.isEmpty(phoneNum)) {
                        showToast(ResUtils.getString(getActivity(), "phone_login_number_null_tips_text"));
                        return;
                    }
                    // Reset before the request so the next countdown starts from 60.
                    mCount = 60;
                    mPresenter.getPhoneCodeV2(phoneNum);
                }
            }
        });
        mBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bindPhoneNum = mPhoneEditText.getText().toString();
                String msg;
                // Each failed check shows a toast and logs the click event with -1 and the same
                // message, while only a fully filled form is logged as a plain click and sent to
                // the presenter.
                if (TextUtils.isEmpty(bindPhoneNum)) {
                    msg = ResUtils.getString(getActivity(), "phone_login_number_null_tips_text");
                    showToast(msg);
                    ActionEventManager.sendAccountEvent("event_bind_phone_cta_click", "0", ActionEventManager.getEventRespData(-1, msg));
                    return;
                }
                String smsCode = mSmsEditText.getText().toString();
                if (TextUtils.isEmpty(smsCode)) {
                    msg = ResUtils.getString(getActivity(), "bind_phone_sms_code_not_null");
                    showToast(msg);
                    ActionEventManager.sendAccountEvent("event_bind_phone_cta_click", "0", ActionEventManager.getEventRespData(-1, msg));
                    return;
                }
                ActionEventManager.sendAccountEvent("event_bind_phone_cta_click", "0", ActionEventManager.getEventRespData());
                mPresenter.bindPhoneV2(bindPhoneNum, smsCode);

            }
        });

        // Pairs each field with the layout that frames it, through the helper inherited from
        // BaseDialogView.
        checkEditFocusStateAndChangeBg(mPhoneEditText, mPhoneLinearLayout);
        checkEditFocusStateAndChangeBg(mSmsEditText, mSmsCodeRelativeLayout);
    }

    @Override
    void createPresenter() {
        mPresenter = new BindPhonePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_bind_phone_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked by mRunnable, so a pending tick stops rescheduling once the page is destroyed.
        isDestroy = true;
        ActionEventManager.sendAccountEvent("event_bind_phone_window_shut", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public void beginTimer() {
        if (mHandler == null) {
            // Bound to the main looper, so label updates run on the UI thread whatever thread
            // calls beginTimer.
            mHandler = new Handler(getActivity().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The message's what field carries mCount: 0 restores the idle label and
                    // colour, and any other value shows the remaining seconds.
                    if (msg.what == 0) {
                        mGetCodeText.setText(ResUtils.getString(getActivity(), "bind_phone_get_sms_code"));
                        mGetCodeText.setTextColor(ResUtils.getColorValue(getActivity(), "supreme_text_btn_color"));
                    } else {
                        mGetCodeText.setText(String.valueOf(mCount) + "s");
                        mGetCodeText.setTextColor(ResUtils.getColorValue(getActivity(), "supreme_login_edit_text_color"));
                    }
                }
            };
        }
        // The first tick fires after one second.
        mHandler.postDelayed(mRunnable, 1000);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: a fresh countdown runs this after 1 s, mCount goes from 60 to 59 and the
            // label shows "59s". Ticks keep reposting until mCount reaches 0, when no repost
            // happens and the what=0 message restores the idle label.
            mCount--;//倒计时
            if (isDestroy) {
                return;
            }
            if (mCount > 0) {
                mHandler.postDelayed(this, 1000);
            }
            Message msg = Message.obtain();
            msg.what = mCount;
            mHandler.sendMessage(msg);
        }
    };
}

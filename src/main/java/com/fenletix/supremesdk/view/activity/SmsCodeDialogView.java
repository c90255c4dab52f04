/*
 * Shows the SMS verification-code login page, running a 60-second resend countdown and handing the
 * entered code to a SmsCodePresenter. The view fields are bound in initChildView; init then builds
 * a main-looper Handler and starts the countdown, and openView resets and restarts it whenever the
 * page is shown again. mRunnable ticks once a second through that Handler, and handleMessage turns
 * each tick into either the remaining-seconds label or the retry link. stopCountDown,
 * resetAllLogic and onDestroy share the isDestroy flag with the runnable to halt the chain. User
 * actions (retry, code complete, help link) are forwarded to the presenter or to a web page.
 */
package com.fenletix.supremesdk.view.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.SmsCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeVerificationCodeInputView;
import com.fenletix.web.GSWebModule;

public class SmsCodeDialogView extends BaseLoginDialogView<PhoneOrCodeView,SmsCodePresenter> implements PhoneOrCodeView{
    private EditText mCodeEditText;
    private TextView mSendNumberText;
    private Button mLoginButton;
    private TextView mTimeText;
    private TextView mTimeOver;
    private TextView mQuestionTv;
    private SupremeVerificationCodeInputView mSmsCodeEditText;
    /**
     * Seconds left in the resend countdown; it is reset to 60 each time the timer is restarted.
     */
    private int mCount = 60;
    private String prePhoneNumber;
    private Handler mHandler;
    /**
     * Set by stopCountDown and onDestroy so a tick already in the queue neither reschedules itself
     * nor updates the label; resetAllLogic clears it before restarting.
     */
    private boolean isDestroy = false;


    /**
     * 倒计时
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is decremented before the stop check, so a tick that is already queued
            // still lowers mCount but changes nothing on screen.
            mCount--;
            if(isDestroy){
                return;
            }
            // The runnable reschedules itself only while time remains, so the chain ends on the
            // tick that reaches 0. Trace: the first run after 1 s gives 59 and shows "59s"; the
            // 60th run gives 0 and sends what=0, which shows the retry link.
            if(mCount > 0) {
                mHandler.postDelayed(this, 1000);
            }
            Message message = Message.obtain();
            message.what = mCount;
            mHandler.sendMessage(message);
        }
    };

    /**
     * 页面初始化及设置
     */
    @Override
    public void init(View view) {
        super.init(view);
        // The handler is bound to the main looper, so every label change in handleMessage happens
        // on the UI thread.
        mHandler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    //显示重试
                    mTimeText.setVisibility(View.GONE);
                    mTimeOver.setVisibility(View.VISIBLE);
                }else {
                    mTimeText.setText(String.valueOf(mCount) + "s");
                }
            }
        };
        // The first tick fires one second after init, so the "60s" set in initChildView stays
        // visible for that first second.
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    public void openView() {
        ActionEventManager.sendAccountEvent("event_login_phone_code_window_show","0",ActionEventManager.getEventRespData());
        String prompt = ResUtils.getString(getActivity(), "supreme_login_input_sms_code_tips");
        mSendNumberText.setText(prompt + changePhoneNumber());

        //字体颜色默认时
        mTimeText.setTextColor(ResUtils.getColorValue(getActivity(),"supreme_login_text_color_BFBFBE"));

        // Restarts the countdown and clears any code left from an earlier visit before the
        // keyboard is raised.
        resetAllLogic();
        //键盘弹出
        mTimeOver.setVisibility(View.GONE);
        mSmsCodeEditText.showInputSoft();
    }

    private void resetAllLogic() {
        //重新启动倒计时
        stopCountDown();
        mCount = 60;
        // stopCountDown has just set the flag to true; it is cleared here or the new chain would
        // stop on its first tick.
        isDestroy = false;
        mTimeText.setText("60s");
        mTimeText.setVisibility(View.VISIBLE);
        mSmsCodeEditText.clearCode();
        mHandler.postDelayed(mRunnable, 1000);

        initListener();
    }

    private void stopCountDown() {
        isDestroy = true;
        if(mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void goToSmsCodePage() {

    }

    /**
     * 页面所需组件初始化
     */
    @Override
    void initChildView(View childView) {
        super.initChildView(childView);
        // This value is replaced by changePhoneNumber whenever a number is found in the login
        // cache.
        prePhoneNumber = "$";
        mSmsCodeEditText = childView.findViewById(ResUtils.getId(getActivity(),"supreme_sms_code_login_edit"));
        mTimeText = childView.findViewById(ResUtils.getId(getActivity(),"supreme_sms_code_login_time_text"));
        mSendNumberText = childView.findViewById(ResUtils.getId(getActivity(),"supreme_sms_code_login_send_text"));
        mQuestionTv = childView.findViewById(ResUtils.getId(getActivity(),"supreme_sms_code_login_question_tv"));
        mTimeOver = childView.findViewById(ResUtils.getId(getActivity(),"supreme_sms_code_login_time_over_text"));
        mTimeOver.setVisibility(View.GONE);
        mTimeText.setText("60s");
        // mLogoTextview comes from the base view; this page hides it.
        mLogoTextview.setVisibility(View.GONE);
        initListener();
    }

    /**
     * Takes the changed number if there is one, otherwise the cached login number, and splits it
     * 3-4-rest for display, e.g. "13812345678" becomes "138 1234 5678". An empty number returns ""
     * so the prompt shows alone; a non-empty number needs at least seven characters for the
     * substring calls.
     */
    private String changePhoneNumber() {
        String phoneNumber = SdkManager.getInstance().getLoginCachesModel().getChangeNumber();
        if(TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber();
        }

        if(TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        prePhoneNumber = phoneNumber;
        String tempNumber = phoneNumber.substring(0,3);
        tempNumber += " ";
        tempNumber += phoneNumber.substring(3,7);
        tempNumber += " ";
        tempNumber += phoneNumber.substring(7);
        return tempNumber;
    }

    /**
     * Listeners are attached again on every reset; each setter replaces the earlier listener
     * rather than adding a second one.
     */
    private void initListener() {
        mTimeOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取验证码
                mNPresenter.isLogging = false;
                // isLogging is reset before the new code is requested, so the presenter treats the
                // resend as a fresh request.
                mNPresenter.getPhoneCodeV2();
            }
        });
        mSmsCodeEditText.setOnInputListener(new SupremeVerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String code) {
                //登录验证
                Utils.hideSoftInput(getActivity(),mSmsCodeEditText.getRootView());
                // The keyboard is hidden before the login request starts, and the input event is
                // logged after that call returns.
                mNPresenter.codeLoginV2(code);
                ActionEventManager.sendAccountEvent("event_login_phone_code_input", "0", ActionEventManager.getEventRespData());
            }

            @Override
            public void onInput() {

            }
        });
        mQuestionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String forgetPwdDomain = HttpHelper.getInstance().getForgetPwdDomain();
                // With no help domain configured, the tap does nothing.
                if(TextUtils.isEmpty(forgetPwdDomain)){
                    return;
                }
                GSWebModule.getInstance().setPortrait(true);
                GSWebModule.getInstance().startWebWithTitle(getActivity(), forgetPwdDomain,2);
            }
        });
    }

    /**
     * 获取P层逻辑
     */
    @Override
    void createPresenter() {
        // Every listener and beginTimer reach the presenter through mNPresenter, so it must exist
        // before any of them runs.
        mNPresenter = new SmsCodePresenter(this);
    }


    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_sms_code_login_layout");
    }

    @Override
    public void beginTimer() {
        //字体颜色默认时
        mTimeText.setTextColor(ResUtils.getColorValue(getActivity(),"supreme_login_text_color_BFBFBE"));
        // The restart depends on the presenter's isShowTime. The runnable is posted before mCount
        // is reset, which is safe because its first run comes a second later on the same thread.
        if(mNPresenter.isShowTime()){
            mHandler.postDelayed(mRunnable,1000);
            mCount = 60;
            mTimeText.setText("60s");
            mTimeText.setVisibility(View.VISIBLE);
            mTimeOver.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean showCloseImage() {
        return false;
    }

    @Override
    public void backPress() {
        super.backPress();
        // The entered code is cleared after the base back handling, so returning to this page
        // starts with empty boxes.
        mSmsCodeEditText.clearCode();

        ActionEventManager.sendAccountEvent("event_login_phone_code_return_click","0",ActionEventManager.getEventRespData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Removes the queued tick so the countdown stops when the page is destroyed.
        stopCountDown();
        ActionEventManager.sendAccountEvent("event_login_phone_code_window_shut","0",ActionEventManager.getEventRespData());
    }
}

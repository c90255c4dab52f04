/*
 * Gives a second confirmation after the user rejects the agreement, with two choices. "Read again"
 * closes only this dialog and leaves the agreement dialog showing beneath it. "Exit" closes every
 * activity and ends the process. Like AgreementDialog, it cannot be cancelled, picks a China or
 * overseas layout, and logs a tracking event on show and dismiss.
 */
package com.fenletix.agreement.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.agreement.utils.AgreementUtils;

public class TipsDialog extends Dialog {

    private Activity mActivity;
    private TextView btn_read_again;

    public TipsDialog(Activity context) {
        super(context, ResourceUtils.getResourceID(context,"R.style.GSAgreementDialogTheme"));
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgreementUtils.getInstance().updateDeviceLanguageWithLastCode(mActivity);
        // Neither back nor outside taps close it, so the user must pick one of the two buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Must come before setContentView, as in AgreementDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Unlike AgreementDialog, this calls checkArea before the isChina checks that select the
        // layout and button style.
        AgreementUtils.getInstance().checkArea(mActivity);

        if (AgreementUtils.getInstance().isChina()){
            setContentView(ResourceUtils.getResourceID(mActivity,"R.layout.dialog_tips"));
        }else {
            setContentView(ResourceUtils.getResourceID(mActivity,"R.layout.dialog_tips_over_sea"));
        }

        btn_read_again = findViewById(ResourceUtils.getResourceID(mActivity,"R.id.btn_read_again"));
        if (!AgreementUtils.getInstance().isChina()){
            btn_read_again.setBackgroundResource(ResourceUtils.getResourceID(mActivity,"R.drawable.gs_agreement_btn_bg_blue"));
        }
        btn_read_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this dialog; the agreement dialog that opened it stays on screen.
                dismiss();
                AgreementUtils.getInstance().addActionInfo("event_init_privacy_reconfirm_reread_click","重新阅读按钮被点击");
            }
        });
        findViewById(ResourceUtils.getResourceID(mActivity,"R.id.btn_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementUtils.getInstance().addActionInfo("event_init_privacy_reconfirm_quit_click","退出游戏按钮被点击");
                dismiss();
                // The shutdown runs on a Handler 100 ms after this click handler returns.
                // finishAllActivities is followed by System.exit(0), which terminates the process.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GSActivityUtils.finishAllActivities();
                        System.exit(0);
                    }
                },100);

            }
        });


    }

    @Override
    public void onStart() {
        // Overseas only: the width is 45% of the display in landscape and 70% in portrait, and the
        // height wraps its content. For example, a 2400-wide landscape display gives 1080 and a
        // 1080-wide portrait one gives 756.
        if (!AgreementUtils.getInstance().isChina() && getWindow()!=null){
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Point size = new Point();
            display.getSize(size);
            if (size.x>size.y){
                lp.width = (int) (size.x*0.45);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else {
                lp.width = (int) (size.x*0.7);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            getWindow().setAttributes(lp);
        }
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
        AgreementUtils.getInstance().addActionInfo("event_init_privacy_reconfirm_window_show","二次确认弹窗弹出");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AgreementUtils.getInstance().addActionInfo("event_init_privacy_reconfirm_window_shut","二次确认弹窗关闭");
    }
}

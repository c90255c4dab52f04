/*
 * Shows a dialog that cannot be cancelled and asks the user to accept the user agreement and
 * privacy policy; after setAgreement(true) it only shows them again. onCreate picks a China or
 * overseas layout and then runs three steps in order. checkUpdate chooses between server and local
 * agreement texts and fills the four URL fields through setUrl. setUrlSpan turns those URLs into
 * tappable link text, and btnClick wires the buttons. Accepting stores agreement_state and the
 * accepted version in the airisdk_shared preferences, then either launches the game's main
 * activity or reports success to the SDK; rejecting opens a TipsDialog on top.
 */
package com.fenletix.agreement.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.agreement.modle.Agreement;
import com.fenletix.agreement.utils.AgreementUrlClickableSpan;
import com.fenletix.agreement.utils.AgreementUtils;
import com.fenletix.agreement.utils.LinkMovementMethodOverride;
import com.fenletix.core.util.GSUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;

import java.util.Objects;

public class AgreementDialog extends Dialog {
    private final String TAG = AgreementDialog.class.getSimpleName();
    private Activity mActivity;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_url;
    private TextView btn_accept;

    /**
     * localAgreement is read in onCreate. serverAgreement is parsed from the cached
     * server_agreement_data JSON and may be null.
     */
    private Agreement localAgreement;
    private Agreement serverAgreement;
    /**
     * These four URLs start empty and stay empty when the chosen agreement has no entry with the
     * matching id. An empty child or third-party URL removes that link from setUrlSpan's text.
     */
    private String userRules = "";
    private String privacyRules = "";
    private String childRules = "";
    private String thirdSdkRules = "";
    /**
     * localVersion is the last accepted version, or the bundled agreement's version when none is
     * stored. serverVersion stays empty unless checkUpdate takes the update branch, and btnClick
     * uses that to decide whether to save it.
     */
    private String localVersion = "";
    private String serverVersion = "";
    /**
     * When true, the dialog only shows the agreement again: accept just closes it and the reject
     * button is hidden.
     */
    private boolean showAgreement = false;

    public AgreementDialog(Activity context) {
        // The theme, like every layout, view id and string here, is resolved by name at runtime
        // through ResourceUtils.
        super(context, ResourceUtils.getResourceID(context,"R.style.GSAgreementDialogTheme"));
        mActivity = context;
    }

    /**
     * Call this before show(). btnClick reads the flag during onCreate to hide the reject button
     * and size the accept button.
     */
    public void setAgreement(boolean showAgreement){
        this.showAgreement = showAgreement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgreementUtils.getInstance().updateDeviceLanguageWithLastCode(mActivity);
        // Neither the back key nor outside taps can close the dialog, so it closes only through
        // dismiss calls such as the accept button's.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read before checkUpdate, which uses it both as the default version and as the fallback
        // text and URL source.
        localAgreement = AgreementUtils.getInstance().readLocalAgreement(getContext());

        // The China layout places tv_url in a LinearLayout and the overseas one in a
        // RelativeLayout; the layout-param casts in setUrlSpan depend on this pairing.
        if (AgreementUtils.getInstance().isChina()){
            setContentView(ResourceUtils.getResourceID(mActivity,"R.layout.dialog_agreement"));
        }else {
            setContentView(ResourceUtils.getResourceID(mActivity,"R.layout.dialog_agreement_over_sea"));
        }

        tv_title = findViewById(ResourceUtils.getResourceID(mActivity,"R.id.tv_title"));
        tv_content = findViewById(ResourceUtils.getResourceID(mActivity,"R.id.tv_content"));
        tv_url = findViewById(ResourceUtils.getResourceID(mActivity,"R.id.tv_url"));
        btn_accept = findViewById(ResourceUtils.getResourceID(mActivity,"R.id.btn_accept"));

        // Lets long agreement text scroll inside tv_content instead of being cut off.
        tv_content.setMovementMethod(new ScrollingMovementMethod());

        if (!AgreementUtils.getInstance().isChina()){
            btn_accept.setBackgroundResource(ResourceUtils.getResourceID(mActivity,"R.drawable.gs_agreement_btn_bg_blue"));
        }

        // Order matters: checkUpdate fills the URL fields that setUrlSpan reads when it decides
        // which links to build.
        checkUpdate();
        setUrlSpan();
        btnClick();
    }

    private void checkUpdate() {
        // Defaults to the bundled agreement's privacy version when nothing is stored yet, so on a
        // first run the server version is compared with the bundled one.
        localVersion = SpUtils.getInstance().getString(GSUtils.getInstance().getApplication().getApplicationContext(),"airisdk_shared", "local_agreement_version", localAgreement.getPrivacy_version());
        String privacyStr = SpUtils.getInstance().getString(GSUtils.getInstance().getApplication().getApplicationContext(),"airisdk_shared", "server_agreement_data","");

        serverAgreement = JSON.parseObject(privacyStr,Agreement.class);
        // The update texts show only when the server version is non-empty and differs from the
        // stored local_agreement_version (the one HttpUtils compares with). In every other case,
        // including a parse failure, the local texts are used.
        if (serverAgreement != null && !TextUtils.isEmpty(serverAgreement.getServer_version()) && !Objects.equals(serverAgreement.getServer_version(), localVersion)) {
            tv_title.setText(ResourceUtils.getResourceID(mActivity,"R.string.gs_agreement_title_update"));
            tv_title.setTextSize(17);
            tv_content.setText(ResourceUtils.getResourceID(mActivity,"R.string.gs_agreement_content_update"));
            serverVersion = serverAgreement.getServer_version();
            // Only the server's URLs are used here; the title and body come from the update string
            // resources, not from the server data.
            setUrl(serverAgreement);
        } else {
            noUpdate();
        }
        // Runs after either branch, so an empty value in this log means the chosen agreement had
        // no entry for that id.
        GSLogger.i(TAG, " 协议链接：\n" +
                "【用户协议】：" + userRules + "\n" +
                "【隐私政策】：" + privacyRules + "\n" +
                "【儿童个人信息保护政策】：" + childRules + "\n" +
                "【第三方服务清单】：" + thirdSdkRules);
    }

    /**
     * Fallback path. China builds render the bundled popup HTML through Html.fromHtml, overseas
     * builds use a fixed string resource, and the links always come from the bundled agreement.
     */
    private void noUpdate() {
        tv_title.setText(ResourceUtils.getResourceID(mActivity,"R.string.gs_agreement_title"));
        if (AgreementUtils.getInstance().isChina()){
            tv_content.setText(Html.fromHtml(localAgreement.getPrivacy_popup()));
        }else {
            tv_content.setText(ResourceUtils.getResourceID(mActivity,"R.string.gs_agreement_content"));
        }
        setUrl(localAgreement);
    }

    /**
     * Copies each URL whose id is one of the four known ids into its field. Unknown ids are
     * skipped, a repeated id keeps the last URL, and a missing id leaves the field unchanged.
     */
    private void setUrl(Agreement agreement) {
        for (int i = 0; i < agreement.getPrivacy_agreement().size(); i++) {
            Agreement.PrivacyAgreement privacyAgreement = (Agreement.PrivacyAgreement) agreement.getPrivacy_agreement().get(i);
            if (privacyAgreement.getId().equals("user_url")) {
                userRules = privacyAgreement.getUrl();
            }
            if (privacyAgreement.getId().equals("privacy_url")) {
                privacyRules = privacyAgreement.getUrl();
            }
            if (privacyAgreement.getId().equals("child_url")) {
                childRules = privacyAgreement.getUrl();
            }
            if (privacyAgreement.getId().equals("third_url")) {
                thirdSdkRules = privacyAgreement.getUrl();
            }
        }
    }

    /**
     * Builds the link line by appending the agreement names after the description string, then
     * marks each name's range with an AgreementUrlClickableSpan that carries its URL.
     */
    private void setUrlSpan() {
        String descripation = ResourceUtils.getString(getContext(),"R.string.gs_agreement_click_to_read");
        String agreementName = ResourceUtils.getString(getContext(),"R.string.gs_agreement_user_agreement");
        String privateAgreementName = ResourceUtils.getString(getContext(),"R.string.gs_agreement_privac_agreement");

        String childAgreementName = "";
        String thirdSdkAgreementName = "";

        String textView ;
        // In China the child and third-party names are appended only when their URL is non-empty.
        // Overseas always shows exactly two names joined by the "and" string.
        if (AgreementUtils.getInstance().isChina()){
            textView = descripation + agreementName + privateAgreementName;
            if (!TextUtils.isEmpty(childRules)){
                childAgreementName = ResourceUtils.getString(getContext(),"R.string.gs_agreement_child_protected_agreement");
                textView+=childAgreementName;
            }

            if (!TextUtils.isEmpty(thirdSdkRules)){
                thirdSdkAgreementName = ResourceUtils.getString(getContext(),"R.string.gs_agreement_third_sdk_agreement");
                textView+=thirdSdkAgreementName;
            }
        }else {
            textView = descripation + agreementName + ResourceUtils.getString(getContext(),"R.string.gs_agreement_and") + privateAgreementName;
        }
        GSLogger.d(TAG," 协议名称：\n"+agreementName + "\n"+
                privateAgreementName + "\n"+
                childAgreementName + "\n"+
                thirdSdkAgreementName);

        // Each span range is the first occurrence of the name found by indexOf. For example, with
        // a 6-character description followed by a 4-character agreementName, the span covers [6,
        // 10).
        SpannableString spannableStr = new SpannableString(textView);
        //用户协议
        spannableStr.setSpan(new AgreementUrlClickableSpan(agreementName,userRules,mActivity), textView.indexOf(agreementName), textView.indexOf(agreementName) + agreementName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私政策
        spannableStr.setSpan(new AgreementUrlClickableSpan(privateAgreementName,privacyRules,mActivity), textView.indexOf(privateAgreementName), textView.indexOf(privateAgreementName) + privateAgreementName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //儿童个人信息保护政策
        if (AgreementUtils.getInstance().isChina() && !TextUtils.isEmpty(childRules)){
            // Uses the same conditions as the append above, so the name being searched for is
            // present in the text.
            spannableStr.setSpan(new AgreementUrlClickableSpan(childAgreementName,childRules,mActivity), textView.indexOf(childAgreementName), textView.indexOf(childAgreementName) + childAgreementName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //第三方服务清单
        if (AgreementUtils.getInstance().isChina() && !TextUtils.isEmpty(thirdSdkRules)){
            spannableStr.setSpan(new AgreementUrlClickableSpan(thirdSdkAgreementName,thirdSdkRules,mActivity), textView.indexOf(thirdSdkAgreementName), textView.indexOf(thirdSdkAgreementName) + thirdSdkAgreementName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Waits for the first layout pass, when getLineCount reflects the real wrapping, before
        // choosing the alignment.
        tv_url.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once. Later relayouts, including
                // the one caused by setLayoutParams below, do not re-enter it.
                tv_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Text that wraps to more than one line is stretched to full width, left-aligned
                // and given the LinkMovementMethodOverride touch listener; single-line text is
                // centered horizontally.
                if (tv_url!=null && tv_url.getLineCount()>1) {
                    tv_url.setOnTouchListener(new LinkMovementMethodOverride());
                    if (AgreementUtils.getInstance().isChina()){
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tv_url.getLayoutParams();
                        linearParams.gravity = Gravity.LEFT;    // 左对齐
                        linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        tv_url.setLayoutParams(linearParams);
                    }else {
                        RelativeLayout.LayoutParams reLayoutParams = (RelativeLayout.LayoutParams) tv_url.getLayoutParams();
                        reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);// 左对齐
                        reLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        tv_url.setLayoutParams(reLayoutParams);
                    }

                }else {
                    if (AgreementUtils.getInstance().isChina()){
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tv_url.getLayoutParams();
                        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                        tv_url.setLayoutParams(linearParams);
                    }else {
                        RelativeLayout.LayoutParams reLayoutParams = (RelativeLayout.LayoutParams) tv_url.getLayoutParams();
                        reLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv_url.setLayoutParams(reLayoutParams);
                    }

                }
            }
        });
        // This movement method lets clickable spans in the text react to taps. It is set before
        // the spanned text is assigned.
        tv_url.setMovementMethod(LinkMovementMethod.getInstance());
        tv_url.setText(spannableStr);

    }

    private void btnClick() {
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In re-display mode, accept only closes the dialog: no event, preference write or
                // launch happens.
                if (showAgreement){
                    dismiss();
                } else {
                    AgreementUtils.getInstance().addActionInfo("event_init_privacy_window_agree_click","同意按钮被点击");
                    // serverVersion is non-empty only after the update branch. The accepted server
                    // version then becomes local_agreement_version, so checkUpdate's comparison no
                    // longer shows the update; for example, stored 1.0 and server 1.1 saves 1.1.
                    if (!TextUtils.isEmpty(serverVersion) && !serverVersion.equals(localVersion)) {
                        SpUtils.getInstance().saveStringWithApply(GSUtils.getInstance().getApplication().getApplicationContext(),"airisdk_shared","local_agreement_version",serverVersion);
                    }
                    // GSAgreementActivity reads this flag at launch and skips the dialog once it
                    // is true.
                    SpUtils.getInstance().saveBoolWithApply(GSUtils.getInstance().getApplication().getApplicationContext(),"airisdk_shared","agreement_state",true);

                    dismiss();
                    // When hosted by the gate activity, the game's main activity is started and
                    // the gate is finished. From any other activity, the SDK success callback is
                    // called with code 29 instead.
                    if (mActivity instanceof GSAgreementActivity) {
                        // 启动游戏
                        GSActivityUtils.startActivity(mActivity.getPackageName(),AgreementUtils.getInstance().getGameMainActivity());
                        mActivity.finish();
                    } else {
                        FENLETIX.getInstance().onSuccessListenerResult(29,"method_agreement","隐私协议被同意");
                    }
                }
            }
        });
        // In re-display mode the reject button is hidden and the accept button is resized to fill
        // its place.
        View rejectBtn = findViewById(ResourceUtils.getResourceID(mActivity,"R.id.btn_reject"));
        if (showAgreement){
            rejectBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_accept.getLayoutParams();

            int heightPixels = mActivity.getResources().getDisplayMetrics().heightPixels;
            int widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;
            // In landscape, accept spans its RelativeLayout parent, which gets 100 px padding on
            // each side. In portrait it takes a fixed width from the agreement_dp300 dimension.
            if (widthPixels>heightPixels){
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;;
                layoutParams.rightMargin = 0;
                RelativeLayout parent = (RelativeLayout)btn_accept.getParent();
                parent.setPadding(100,0,100,0);
            }else {
                layoutParams.width = mActivity.getResources().getDimensionPixelSize(AgreementUtils.getInstance().getDimenId(mActivity,"agreement_dp300"));
            }


            btn_accept.setLayoutParams(layoutParams);

        }else {
            rejectBtn.setVisibility(View.VISIBLE);
        }
        // Reject opens a TipsDialog over this one without dismissing it, so TipsDialog's "read
        // again" button brings the user back here.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementUtils.getInstance().addActionInfo("event_init_privacy_window_disagree_click","拒绝按钮被点击");
                new TipsDialog(mActivity).show();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        AgreementUtils.getInstance().addActionInfo("event_init_privacy_window_show","隐私弹窗弹出");
    }

    @Override
    public void onStart() {
        // Overseas only, the window is sized from screen pixels before super.onStart: 55% × 70% in
        // landscape and 85% × 50% in portrait. For example, 2400 × 1080 gives 1320 × 756.
        if (!AgreementUtils.getInstance().isChina() && getWindow()!=null){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            int heightPixels = mActivity.getResources().getDisplayMetrics().heightPixels;
            int widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;

            if (widthPixels>heightPixels){
                lp.width = (int) (widthPixels*0.55);
                lp.height = (int) (heightPixels*0.7);
            }else {
                lp.width = (int) (widthPixels*0.85);
                lp.height = (int) (heightPixels*0.5);
            }
            getWindow().setAttributes(lp);
        }
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Logs the close event after every dismiss, whether it comes from accept in either mode.
        AgreementUtils.getInstance().addActionInfo("event_init_privacy_window_shut","隐私协议弹窗关闭");
    }
}

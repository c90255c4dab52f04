/*
 * Shows a dialog that collects a name and an ID number, checks them on the device and then passes
 * them to RealNamePresenter.realNameLoginV2. initChildView binds the views, fills the tips text
 * and wires the listeners. openView sends a show event, empties both fields and resets their
 * backgrounds; backPress and onDestroy send the matching return and shut events. The tips TextView
 * scrolls its own text, so its touch listener tells the enclosing ScrollView when to stop
 * intercepting touches. endLoading dismisses the dialog held by DialogManager.
 */
package com.fenletix.supremesdk.view.activity;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.RealNameView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.presenter.RealNamePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

/**
 * 实名相关的弹框界面。
 */

public class RealNameDialogView extends BaseDialogView<RealNameView, RealNamePresenter> implements RealNameView {

    private EditText mNameEditText;
    private EditText mIdEditText;
    private SupremeCustomButton mLoginButton;
    private ImageView mBackImage;
    private RelativeLayout mBackRelativeLayout;
    private TextView mTipsTextview;
    /**
     * May stay null if its lookup throws; the tips touch listener checks for null before using it.
     */
    private ScrollView mScrollView;


    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    public void openView() {
        ActionEventManager.sendBaseEvent("event_law_verified_window_show", "0", ActionEventManager.getEventRespData());

        mNameEditText.setText("");
        mIdEditText.setText("");

        changeViewBackground(mNameEditText, "supreme_all_edit_normal_bg");
        changeViewBackground(mIdEditText, "supreme_all_edit_normal_bg");
    }

    @Override
    void initChildView(View view) {
        mNameEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_name_edittext"));
        mIdEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_id_edittext"));
        mLoginButton = (SupremeCustomButton) view.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_login_button"));
        mBackImage = (ImageView) view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image"));
        mTipsTextview = (TextView) view.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_tips_textview"));
        mBackRelativeLayout = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image_rl"));
        // Lets the tips text scroll inside the TextView's own bounds, independent of the outer
        // ScrollView.
        mTipsTextview.setMovementMethod(new ScrollingMovementMethod());
        //TextView将父ScrollView的触摸事件屏蔽掉，这样用户无法上下滑动ScrollView。所以需要给TextView加OnTouchListener监听事件，在event为MotionEvent.
        //ACTION_MOVE时父ScrollView不拦截，但是要注意父ScrollView必须存在
        try {
            mScrollView = (ScrollView) view.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_scroller"));
        } catch (Exception e) {
        }
        refreshTips();
        initListener();
    }

    /**
     * Builds the tips as a bold title, a line break and the body indented by two spaces; for a
     * title "T" and body "B" the text is "T\n  B", with bold on characters 0 to 1.
     */
    private void refreshTips() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String text1 = ResUtils.getString(getActivity(), "real_name_login_content_title_tips_text");
        SpannableString spannableString1 = new SpannableString(text1);
        spannableString1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(spannableString1);
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append("  " + ResUtils.getString(getActivity(), "real_name_login_content_text"));
        mTipsTextview.setText(spannableStringBuilder);

        mTipsTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mScrollView != null) {
                    // Every action other than ACTION_UP, such as DOWN or MOVE, keeps the
                    // ScrollView from intercepting so the TextView scrolls itself; UP hands
                    // interception back.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //mScrollView.requestDisallowInterceptTouchEvent(true)，表示请求父ScrollView不要拦截该TouchEvent
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Returning false leaves the event unconsumed, so the TextView's own scrolling
                // still handles it.
                return false;
            }
        });
    }

    private void initListener() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order (name present, ID present, ID at least 18
                // characters) and only the first failure is highlighted and toasted; trim makes a
                // blank-only entry count as empty.
                String name = mNameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    changeEditBackground(mNameEditText, true);
                    showToast(ResUtils.getString(getActivity(), "supreme_real_name_name_null"));
                } else {
                    String id = mIdEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(id)) {
                        changeEditBackground(mIdEditText, true);
                        showToast(ResUtils.getString(getActivity(), "supreme_real_name_id_null"));
                    } else {
                        // A 17-character ID gets the format error, while 18 or more passes; no
                        // upper bound or character check is made here.
                        if (id.length() < 18) {
                            changeEditBackground(mIdEditText, true);
                            showToast(ResUtils.getString(getActivity(), "supreme_real_name_id_format_error"));
                        } else {
                            // The confirm event is sent only after every local check passes, just
                            // before the presenter call.
                            ActionEventManager.sendBaseEvent("event_law_verified_confirm_click", "0", ActionEventManager.getEventRespData());
                            mPresenter.realNameLoginV2(name, id);
                        }
                    }
                }
            }
        });
        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the error highlight that the confirm click may have set.
                changeEditBackground(mNameEditText, false);
            }
        });
        mIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changeEditBackground(mIdEditText, false);
            }
        });

        mIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Hides the keyboard for the done action or an unspecified one; returning false
                // lets the default editor action still run.
                if (i == EditorInfo.IME_ACTION_UNSPECIFIED /* Keyboard enter key not set through imeOptions */
                        || i == EditorInfo.IME_ACTION_DONE) { //Keyboard enter key set to "completed" through imeOptions
                    /*隐藏软键盘*/
                    Utils.hideSoftInput(getActivity(), mIdEditText);
                }
                return false;
            }
        });
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPress();
            }
        });
        // The EditText itself is passed as the view whose background changes, since here the field
        // carries its own background.
        checkEditFocusStateAndChangeBg(mNameEditText, mNameEditText);
        checkEditFocusStateAndChangeBg(mIdEditText, mIdEditText);
    }

    @Override
    public void backPress() {
        // The return event is sent before the base class handles the back press.
        ActionEventManager.sendBaseEvent("event_law_verified_return_click", "0", ActionEventManager.getEventRespData());
        super.backPress();
    }

    @Override
    void createPresenter() {
        mPresenter = new RealNamePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_real_name_login_layout");
    }

    @Override
    public void endLoading() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shut event is sent after the base cleanup has run.
        ActionEventManager.sendBaseEvent("event_law_verified_window_shut", "0", ActionEventManager.getEventRespData());
    }
}

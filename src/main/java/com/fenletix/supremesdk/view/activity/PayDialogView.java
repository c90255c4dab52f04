/*
 * Runs the payment dialog: it shows product, role and price from the SDK's cached pay model, lets
 * the user pick a pay type from the presenter's list, and asks PayPresenter to pay. The presenter
 * answers through the PayView methods here: loading, success or failed, hiding and showing the
 * page, or moving on to the QR-code page. Once success or failed sets the pay button's text to the
 * result string, that same button closes the dialog instead of paying. In landscape the main panel
 * is capped to the screen width and a placeholder view is sized from the presenter's page offset.
 * Closing or pressing back reports a cancel to the global callback only once.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.PayView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PayTypeItemModel;
import com.fenletix.supremesdk.presenter.PayPresenter;
import com.fenletix.supremesdk.view.adapter.PayTypeAdapter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

/**
 * Payment page view; the presenter is created in createPresenter and receives this instance as its
 * PayView callback target.
 */
public class PayDialogView extends BaseDialogView<PayView, PayPresenter> implements PayView {
    /*关闭按钮*/
    private ImageView mCloseImage;
    /*支付*/
    private SupremeCustomButton mPayButton;
    /*商品详情*/
    private TextView mProductText;
    /*角色信息*/
    private TextView mRoleText;
    /*需要支付的金额*/
    private TextView mAmountText;
    /**
     * Shows the pay types from the presenter's current item list through a PayTypeAdapter.
     */
    private ListView mListView;
    /**
     * The label views and their row parents are measured by addChangeParentAndChildListener to
     * move the value text on narrow screens.
     */
    private TextView mProductNameText;
    private TextView mRoleNameText;
    private TextView mAmountNameText;
    private RelativeLayout mProductNameParent;
    private RelativeLayout mRoleNameParent;
    private RelativeLayout mAmountNameParent;
    /* 支付结果UI*/
    private RelativeLayout mPayResultParent;
    /**
     * Holds the order form; success and failed hide it and show mPayResultParent instead.
     */
    private LinearLayout mPayContentParent;
    private ImageView mPayResultImage;
    private TextView mPayResultText;
    /**
     * Can be null, because compatLandScapeState only wires it when the layout contains this id.
     */
    private SupremeCustomButton mLandResultButton;
    private TextView mPayTitleText;
    private RelativeLayout mCloseImageRl;
    private RelativeLayout mPayOthersParent;
    private TextView mPayResultTipsFirstText;
    private TextView mPayResultTipsSecondText;
    /**
     * In landscape its width is set to the presenter's page offset; its visibility follows mMainRl
     * in hideViewForPay, showViewForPay and endLoading.
     */
    private View mPlaceholderView;
    private RelativeLayout mMainRl;
    /**
     * Can be null; the amount-row width handler checks it before adding a right margin.
     */
    private LinearLayout mLandPayDetailLl;


    //创建presenter
    @Override
    void createPresenter() {
        // The presenter keeps this view so it can call the PayView methods below.
        mPresenter = new PayPresenter(this);
    }

    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    public void openView() {
        // The window-show event is sent on every openView call, before the orientation check.
        ActionEventManager.sendPayEvent("event_pay_window_show", "0", ActionEventManager.getEventRespData());
        //横屏时限制页面宽度并设置占位偏移
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the panel is animated with the flag set to true and its width is
            // clamped after layout.
            mPresenter.showViewWithAnimate(mMainRl, true);
            // The real width is only known after layout, so the clamp runs in a global-layout
            // listener that removes itself after its first run.
            mMainRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int windowWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
                    // Example: a panel measured at 2400 px on a 2340 px wide screen is set to
                    // 2340; a 1600 px panel is left as it is.
                    if (mMainRl.getWidth() >= windowWidth) {
                        ViewGroup.LayoutParams layoutParams = mMainRl.getLayoutParams();
                        layoutParams.width = windowWidth;
                        mMainRl.setLayoutParams(layoutParams);
                    }
                    // removeOnGlobalLayoutListener exists from API 16 onward; older devices need
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mMainRl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mMainRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        } else {
            // In portrait there is no width clamp and the placeholder is not resized.
            mPresenter.showViewWithAnimate(mMainRl, false);
        }
    }

    @Override
    void initChildView(View mainView) {
        // Every view is looked up by resource name through ResUtils, so the layout must define ids
        // with exactly these names.
        mCloseImage = (ImageView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_close_image"));
        mPayButton = (SupremeCustomButton) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_last_button"));
        mProductText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_product_details_text"));
        // Product, role and price come from the SDK's pay cache model, which must be filled before
        // this view is built.
        mProductText.setText(SdkManager.getInstance().getPayCachesModel().getProductName());
        mRoleText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_role_details_text"));
        mRoleText.setText(SdkManager.getInstance().getPayCachesModel().getRoleName());
        mAmountText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_amount_details_text"));
        mAmountText.setText("\uffe5" + SdkManager.getInstance().getPayCachesModel().getPrice());
        mProductNameText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_product_details_name_text"));
        mRoleNameText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_role_details_name_text"));
        mAmountNameText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_amount_details_name_text"));
        mProductNameParent = (RelativeLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_product_details_parent"));
        mRoleNameParent = (RelativeLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_role_details_parent"));
        mAmountNameParent = (RelativeLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_amount_details_parent"));
        //支付详情父布局
        mLandPayDetailLl = (LinearLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_details_parent"));

        //支付结果
        mPayResultParent = (RelativeLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_parent"));
        mPayResultImage = (ImageView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_image"));
        mPayResultText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_content_text"));
        mPayResultTipsFirstText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_tips_first_text"));
        mPayResultTipsSecondText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_tips_second_text"));
        // The result panel starts hidden and only appears in success or failed.
        mPayResultParent.setVisibility(View.GONE);
        mPayContentParent = (LinearLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_main_content"));
        mPayTitleText = (TextView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_title_text"));
        mCloseImageRl = (RelativeLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_close_image_rl"));
        mPlaceholderView = mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_placeholder_view"));
        // Wires the separate result button when the current layout has one.
        compatLandScapeState(mainView);

        /*数据*/
        mListView = (ListView) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_type_list"));
        mPayOthersParent = (RelativeLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_others_parent"));
        mMainRl = (RelativeLayout) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_main_rl"));
        // The "other options" row is hidden when the shown list already has as many items as the
        // full list. Example: 3 of 3 shown means there is nothing more to reveal.
        if (mPresenter.getItemAllDataList().size() == mPresenter.getItemDataList().size()) {
            mPayOthersParent.setVisibility(View.GONE);
        }
        // The click handlers below change the list returned by getItemDataList and then call
        // notifyDataSetChanged on this adapter.
        final PayTypeAdapter adapter = new PayTypeAdapter(getActivity(), mPresenter.getItemDataList());
        mListView.setAdapter(adapter);
        adapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                // The pay type is set before the choose event is sent, so getPayRoutType is read
                // after the change.
                mPresenter.setPayType(mPresenter.getItemDataList().get(position).type);
                ActionEventManager.sendPayEvent("event_pay_payment_choose", "0", ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("", "", mPresenter.getPayRoutType())));
                // Keeps a single selection: only the tapped position is flagged, and every other
                // item is cleared.
                for (int i = 0; i < mPresenter.getItemDataList().size(); i++) {
                    if (position == i) {
                        mPresenter.getItemDataList().get(i).isChoose = true;
                    } else {
                        mPresenter.getItemDataList().get(i).isChoose = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        /*点击支付按钮*/
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text tells which state the dialog is in; the result text is set only
                // by success or failed, and then a click just closes the dialog.
                if (mPayButton.getText().toString().equals(ResUtils.getString(getActivity(), "pay_result_button_text"))) {
                    ActionEventManager.sendPayEvent("event_pay_finish_click", "0", ActionEventManager.getEventRespData());
                    DialogManager.getInstance().disMissSupremePayDialog();
                } else {
                    // With no pay types listed, the click does nothing.
                    if (mPresenter.getItemDataList().isEmpty()) {
                        return;
                    }
                    // The last flagged item wins. If no item is flagged, the pay type set earlier
                    // is kept.
                    for (int i = 0; i < mPresenter.getItemDataList().size(); i++) {
                        if (mPresenter.getItemDataList().get(i).isChoose) {
                            mPresenter.setPayType(mPresenter.getItemDataList().get(i).type);
                        }
                    }
                    mPresenter.pay();
                }
            }
        });
        // The tap target around the close icon is enlarged by 20 through the base-class helper;
        // the click itself is handled on the surrounding layout.
        increaseClickableArea(mCloseImage, 20);
        mCloseImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDestroy stops the presenter timer and sends the shut event before cancel
                // dismisses the dialog and reports the cancel.
                onDestroy();
                cancel();
            }
        });
        mPayOthersParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_pay_options_click", "0", ActionEventManager.getEventRespData());
                // Replaces the shown subset with the full list in place, then hides the row
                // because nothing more is left to reveal.
                mPresenter.getItemDataList().clear();
                mPresenter.getItemDataList().addAll(mPresenter.getItemAllDataList());
                adapter.notifyDataSetChanged();
                mPayOthersParent.setVisibility(View.GONE);
            }
        });
        // Each detail row gets its own layout listener, which checks whether its label and value
        // fit side by side.
        addChangeParentAndChildListener(mProductNameText, mProductText, mProductNameParent);
        addChangeParentAndChildListener(mRoleNameText, mRoleText, mRoleNameParent);
        addChangeParentAndChildListener(mAmountNameText, mAmountText, mAmountNameParent);
    }

    /**
     * 适配窄屏幕的情况
     */
    private void addChangeParentAndChildListener(final TextView textName, final TextView textValue, final RelativeLayout parent) {
        // This listener is never removed, so it runs again on every layout pass. It sets the same
        // margin from the label width each time.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int parentWidth = parent.getWidth();
                int realWidth = textName.getWidth();
                realWidth += textValue.getWidth();
                // Example: a 300 px row with a 120 px label and a 220 px value needs 340 px, so
                // the value's left margin becomes 130, placing it 10 px after the label.
                if (realWidth > parentWidth) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textValue.getLayoutParams();
                    layoutParams.leftMargin = textName.getWidth() + 10;
                    textValue.setLayoutParams(layoutParams);
                    //横屏兼容处理
                    if (textValue == mAmountText && mLandPayDetailLl != null) {
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mLandPayDetailLl.getLayoutParams();
                        layoutParams1.rightMargin = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_30");
                        mLandPayDetailLl.setLayoutParams(layoutParams1);
                    }
                }
            }
        });
    }


    //兼容处理
    private void compatLandScapeState(View mainView) {
        mLandResultButton = (SupremeCustomButton) mainView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_last_button"));
        // Layouts without this id leave the field null, and no listener is attached.
        if (mLandResultButton != null) {
            mLandResultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionEventManager.sendPayEvent("event_pay_finish_click", "0", ActionEventManager.getEventRespData());
                    DialogManager.getInstance().disMissSupremePayDialog();
                }
            });
        }
    }

    @Override
    public void backPress() {
        // Back press only calls cancel. Unlike the close button, it does not call onDestroy first.
        cancel();
    }

    @Override
    public void startLoading() {
        // Shows nothing itself; it only schedules endLoading after 5000 ms on a Handler bound to
        // the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                endLoading();
            }
        }, 5000);
    }

    @Override
    public void startLoadingWitchContent(String textValue, int time) {
        super.startLoadingWitchContent(textValue, time);
        // Starts the presenter's timer together with the loading content; onDestroy cancels it.
        mPresenter.beginTimer();
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // Restores the panel and placeholder that hideViewForPay may have made invisible.
        mMainRl.setVisibility(View.VISIBLE);
        mPlaceholderView.setVisibility(View.VISIBLE);
        DialogManager.getInstance().dismissSupremeDialog();
        // Resets the presenter's isPay flag after the loading dialog is dismissed, so a new pay
        // attempt is not blocked.
        mPresenter.isPay = false;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_pay_layout");
    }

    @Override
    public void success() {
        mPayContentParent.setVisibility(View.GONE);
        mPayResultParent.setVisibility(View.VISIBLE);
        // The success image, texts and title replace the form; the second tip line is shown only
        // here.
        mPayResultImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_pay_success_img"));
        mPayResultText.setText(ResUtils.getString(getActivity(), "pay_success"));
        mPayResultTipsFirstText.setText(ResUtils.getString(getActivity(), "pay_success_tips_first_text"));
        mPayResultTipsSecondText.setVisibility(View.VISIBLE);
        mPayResultTipsSecondText.setText(ResUtils.getString(getActivity(), "pay_success_tips_second_text"));
        mPayTitleText.setText(ResUtils.getString(getActivity(), "pay_result"));
        // After this text change, the pay button's click handler closes the dialog instead of
        // starting a new payment.
        mPayButton.setText(ResUtils.getString(getActivity(), "pay_result_button_text"));
    }

    @Override
    public void failed() {
        mPayContentParent.setVisibility(View.GONE);
        mPayResultParent.setVisibility(View.VISIBLE);
        mPayResultImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_pay_failed_img"));
        mPayResultText.setText(ResUtils.getString(getActivity(), "pay_failed"));
        mPayResultTipsFirstText.setText(ResUtils.getString(getActivity(), "pay_failed_tips_text"));
        // Failure uses a single tip line, so the second line is hidden.
        mPayResultTipsSecondText.setVisibility(View.GONE);
        mPayTitleText.setText(ResUtils.getString(getActivity(), "pay_result"));
        mPayButton.setText(ResUtils.getString(getActivity(), "pay_result_button_text"));
    }

    /**
     * Records whether the cancel callback has already been sent to the game.
     */
    private boolean isCancelCall = false;

    @Override
    public void cancel() {
        // The dialog is dismissed on every call, but code 2002 with the cancel text goes to the
        // global callback only the first time.
        DialogManager.getInstance().disMissSupremePayDialog();
        if (isCancelCall == false) {
            SdkManager.getInstance().getGlobalCallBack().onResult(2002, ResUtils.getString(getActivity(), "pay_cancel"));
        }
        isCancelCall = true;
    }

    @Override
    public void goToQRCodePage(Map<String, String> urlMap) {
        // Stops the timer and sends the shut event before passing urlMap and the false flag to the
        // listener to open the QR-code page.
        onDestroy();
        mListener.goToNextPage(ViewManager.PAY_CODE_CLASS_NAME, false, urlMap);
    }

    @Override
    public void hideViewForPay() {
        // The change is posted through SdkManager.runOnUiThread and applies only in landscape; in
        // portrait the page stays visible.
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mMainRl.setVisibility(View.INVISIBLE);
                    mPlaceholderView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showViewForPay() {
        // Mirrors hideViewForPay and again acts only in landscape.
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mMainRl.setVisibility(View.VISIBLE);
                    mPlaceholderView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled, the shut event is sent and the loading dialog is dismissed after
        // the base cleanup.
        mPresenter.cancelTimer();
        ActionEventManager.sendPayEvent("event_pay_window_shut", "0", ActionEventManager.getEventRespData());
        DialogManager.getInstance().dismissSupremeDialog();
    }
}

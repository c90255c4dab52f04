/*
 * Shows a QR-code payment dialog and switches its sections as the presenter reports progress.
 * sendData fills the presenter with the app link, pay type and order id. initChildView then binds
 * the views, fills product name and price from the PaySingleManager cache, and wires the
 * listeners. The QR image is requested only after its view's first layout, so its pixel size is
 * known, and comes back through showQrcode; the presenter also calls changeShowTime, showRepeatPay
 * and success. Both sendData and createPresenter create the presenter only if it is null, so
 * either may run first.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.PaySingleCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

public class PaySingleCodeDialogView extends BaseDialogView<PayCodeView,PaySingleCodePresenter> implements PayCodeView {
    private ImageView mCloseIv,mPayTypeIv,mQrCodeIv;
    private TextView mPayTypeTv;
    private TextView mProductAmountTv,mProductNameTv,mShowTimePreTv,mShowTimeTv,mShowTimeBehindTv;
    private RelativeLayout mRepeatParentRl;
    private RelativeLayout mPaySuccessRl;
    private RelativeLayout mCloseImageRl;
    private RelativeLayout mMainRl;
    private SupremeCustomButton mPaySuccessBt;
    private LinearLayout mShowTimeParentLl;
    private LinearLayout mQRCodeParentLl;
    private TextView mRepeatPayTv;
    /**
     * Spacer whose width openView sets from the presenter's page offset, in landscape only.
     */
    private View mPlaceholderView;
    /**
     * May be absent from the inflated layout, so initListener null-checks it before attaching the
     * layout listener.
     */
    private LinearLayout mDetailsQRCodeParent;

    @Override
    public void success() {
        // On success the button and success panel are shown, while the product name, countdown row
        // and QR section are hidden; the button closes the dialog through onDestroy.
        mPaySuccessBt.setVisibility(View.VISIBLE);
        mPaySuccessRl.setVisibility(View.VISIBLE);
        mProductNameTv.setVisibility(View.GONE);
        mShowTimeParentLl.setVisibility(View.GONE);
        mQRCodeParentLl.setVisibility(View.GONE);
    }

    @Override
    public void openView() {
        // Reports that the QR window was shown; the first two map arguments are empty and only the
        // route type from the presenter varies.
        ActionEventManager.sendPayEvent("event_pay_QR_window_show",
                "0",
                ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap("","",
                                mPresenter.getPayRoutType())));
        // Portrait leaves the placeholder at its layout width; landscape overwrites it with the
        // presenter's offset in pixels.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    void initChildView(View fragmentView) {
        mCloseIv = (ImageView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_close_iv"));
        mPayTypeTv = (TextView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_pay_type_name_tv"));
        mShowTimePreTv = (TextView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_pre_tv"));
        mShowTimeTv = (TextView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_tv"));
        mShowTimeBehindTv = (TextView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_behind_tv"));
        mProductNameTv = (TextView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_product_name_tv"));
        mPayTypeIv = (ImageView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_type_im"));
        mProductAmountTv = (TextView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_amount_tv"));
        mQrCodeIv = (ImageView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_im"));
        mRepeatParentRl = (RelativeLayout) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_repeat_parent_rl"));
        mRepeatPayTv = (TextView) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_repeat_pay_tv"));
        mPaySuccessRl = (RelativeLayout) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_success_parent"));
        mPaySuccessBt = (SupremeCustomButton) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_result_button"));
        mShowTimeParentLl = (LinearLayout) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_parent_ll"));
        mQRCodeParentLl = (LinearLayout) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_parent_ll"));
        mCloseImageRl = (RelativeLayout) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_close_rl"));
        mPlaceholderView = fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_placeholder_view"));
        mMainRl = (RelativeLayout) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_main_rl"));
        mDetailsQRCodeParent = (LinearLayout) fragmentView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_details_qrcode_parent"));
        // initData reads the pay type from the presenter, so sendData must already have supplied
        // it; a null pay type makes the equals call below throw.
        initData();
        initListener();
    }

    private void initData() {
        String mPayType = mPresenter.getPayType();
        mPayTypeTv.setText("扫码支付");
        // Only these two codes set an icon; any other value just logs and leaves the image view
        // unchanged.
        if (mPayType.equals("1016")) {
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(), "supreme_pay_wechat_icon"));
        } else if (mPayType.equals("1015")) {
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(), "supreme_pay_alipay_icon"));
        } else {
            Logger.showLogD("未知支付方式");
        }
        // Product name and price both come from the shared PaySingleManager cache model rather
        // than from the map passed to sendData.
        String product = String.format("商品信息：%s", PaySingleManager.getInstance().getPayCachesModel().getProductName());
        mProductNameTv.setText(product);
        mProductAmountTv.setText(PaySingleManager.getInstance().getPayCachesModel().getPrice());
    }

    private void initListener() {
        mQrCodeIv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so showQRCode runs once, with the first
                // measured size; for example left 60 and right 300 ask for a 240-pixel-wide code.
                mQrCodeIv.removeOnLayoutChangeListener(this);
                mPresenter.showQRCode(right-left, bottom-top);
            }
        });
        mRepeatPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendPayEvent("event_pay_QR_reorder_click",
                        "0",
                        ActionEventManager.getEventRespData(
                                ActionEventManager.getPayActionDataMap("","",
                                        mPresenter.getPayRoutType())));
                // Reordering closes the page through the presenter, then dismisses the pay dialog
                // held by DialogManager instead of the PaySingleManager dialog.
                mPresenter.pageClose();
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });
        //增大关闭按钮点击区域
        increaseClickableArea(mCloseIv,20);
        // The icon's touch area is enlarged by 20 before its click is routed to backPress, so the
        // close icon and the back key share one decision.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        mPaySuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs this view's teardown, which also sends the window-shut event, before
                // PaySingleManager dismisses the dialog.
                onDestroy();
                PaySingleManager.getInstance().disMissPaySingleDialog();
            }
        });
        if (mDetailsQRCodeParent != null){
            mDetailsQRCodeParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //当跟布局宽度不小于屏幕宽度时，重新排版二维码布局
                    int windowsWide = getActivity().getResources().getDisplayMetrics().widthPixels;
                    int detailsWide = mDetailsQRCodeParent.getWidth();
                    // The QR column is resized only when the details container is at least as wide
                    // as the screen; with a 1080-pixel screen and a 1080-pixel container, the
                    // column gets the dp_200 width and the dp_20 left margin.
                    if (detailsWide >= windowsWide){
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQRCodeParentLl.getLayoutParams();
                        layoutParams.width = ResUtils.getDimenValue(getActivity(),"supreme_sdk_dp_200");
                        layoutParams.leftMargin = ResUtils.getDimenValue(getActivity(),"supreme_sdk_dp_20");
                        mQRCodeParentLl.setLayoutParams(layoutParams);
                    }
                    // 移除事件监听
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mDetailsQRCodeParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mDetailsQRCodeParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void backPress() {
        // Until the presenter reports payment success, leaving shows a leave-page prompt instead
        // of closing; after success the page closes and the dialog is dismissed.
        if (!mPresenter.isQRCodePaySuccess()) {
            mPresenter.showLeaveQRCodePage();
        } else {
            mPresenter.pageClose();
            PaySingleManager.getInstance().disMissPaySingleDialog();
        }
    }

    @Override
    public void endLoading() {
        // Besides the base loading teardown, this also dismisses the dialog managed by
        // DialogManager.
        super.endLoading();
        DialogManager.getInstance().dismissSupremeDialog();
    }

    @Override
    public void failed() { }

    @Override
    void createPresenter() {
        if (mPresenter == null ){
            mPresenter  = new PaySingleCodePresenter(this);
        }
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(),"supreme_fragment_pay_qrcode_layout");
    }

    @Override
    public void sendData(Map<String, String> map) {
        // The presenter is created here if sendData arrives before createPresenter, so the values
        // below are not lost.
        if (mPresenter == null ){
            mPresenter = new PaySingleCodePresenter(this);
        }
        // Values are read by the keys appLink, payType and orderId; a missing key passes null to
        // the presenter.
        mPresenter.setAppLink(map.get("appLink"));
        mPresenter.setPayType(map.get("payType"));
        mPresenter.setOrderId(map.get("orderId"));
    }

    @Override
    public void showQrcode(Drawable drawable) {
        // The QR drawable is set as the background, so it fills the view's bounds rather than
        // being scaled as image content.
        mQrCodeIv.setBackground(drawable);
    }

    @Override
    public void hideViewForPay() {

    }

    @Override
    public void showViewForPay() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void goToQRCodePage(Map<String, String> map) {

    }

    @Override
    public void showRepeatPay() {
        // The presenter refreshes the QR image to a blurred render before the reorder overlay
        // appears. The countdown prefix and value are hidden, and the suffix text is replaced with
        // an expired-order message.
        mPresenter.refreshQRCodeBlurRender();
        mRepeatParentRl.setVisibility(View.VISIBLE);
        mShowTimePreTv.setVisibility(View.GONE);
        mShowTimeTv.setVisibility(View.GONE);
        mShowTimeBehindTv.setText("订单已失效");
    }

    @Override
    public void changeShowTime(String time) {
        // Only the middle text changes; the prefix and suffix stay as the layout set them until
        // showRepeatPay replaces the suffix.
        mShowTimeTv.setText(time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is torn down before the event is built, yet getPayRoutType is still read
        // from it afterwards.
        mPresenter.onDestroy();
        ActionEventManager.sendPayEvent("event_pay_QR_window_shut",
                "0",
                ActionEventManager.getEventRespData(
                        ActionEventManager.getPayActionDataMap("","",
                                mPresenter.getPayRoutType())));
    }
}

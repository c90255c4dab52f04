/*
 * Shows a QR-code payment page. sendData loads the app link, pay type and order id into the
 * presenter, and initChildView then finds the views, fills in product details and registers
 * listeners. The PayCodeView callbacks showQrcode, changeShowTime, showRepeatPay and success then
 * update the page as the payment moves on. The QR image is requested only after the image view's
 * first layout, so its size is known. Closing goes through backPress, which asks the presenter for
 * a leave confirmation until the payment has succeeded.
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
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.PayCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

public class PayCodeDialogView extends BaseDialogView<PayCodeView, PayCodePresenter> implements PayCodeView {
    private ImageView mCloseIv;
    private TextView mPayTypeTv;
    private TextView mShowTimePreTv;
    private TextView mShowTimeTv;
    private TextView mShowTimeBehindTv;
    private RelativeLayout mRepeatParentRl;
    private RelativeLayout mPaySuccessRl;
    private LinearLayout mShowTimeParentLl;
    private LinearLayout mQRCodeParentLl;
    private LinearLayout mDetailsQRCodeParent;
    private RelativeLayout mCloseImageRl;


    private TextView mProductNameTv;

    private ImageView mPayTypeIv;
    private TextView mProductAmountTv;
    private ImageView mQrCodeIv;
    private TextView mRepeatPayTv;
    private SupremeCustomButton mPaySuccessBt;
    private View mPlaceholderView;
    private RelativeLayout mMainRl;

    @Override
    public void success() {
        // Swaps the product name, countdown and QR area for the success panel and button. That
        // button closes the pay dialog.
        mPaySuccessBt.setVisibility(View.VISIBLE);
        mPaySuccessRl.setVisibility(View.VISIBLE);
        mProductNameTv.setVisibility(View.GONE);
        mShowTimeParentLl.setVisibility(View.GONE);
        mQRCodeParentLl.setVisibility(View.GONE);
    }



    @Override
    public void openView() {
        ActionEventManager.sendPayEvent("event_pay_QR_window_show","0",ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("",mPresenter.getOrderId(),mPresenter.getPayRoutType())));
        // Only landscape widens the placeholder, by the presenter's page offset. In portrait the
        // placeholder keeps the width from the layout.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void goToQRCodePage(Map<String, String> data) {
    }

    @Override
    void initChildView(View rootView) {
        mCloseIv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_close_iv"));
        mPayTypeTv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_pay_type_name_tv"));
        mShowTimePreTv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_pre_tv"));
        mShowTimeTv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_tv"));
        mShowTimeBehindTv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_behind_tv"));
        mProductNameTv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_product_name_tv"));
        mPayTypeIv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_type_im"));
        mProductAmountTv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_amount_tv"));
        mQrCodeIv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_im"));
        mRepeatParentRl = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_repeat_parent_rl"));
        mRepeatPayTv = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_repeat_pay_tv"));
        mPaySuccessRl = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_success_parent"));
        mPaySuccessBt = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_result_button"));
        mShowTimeParentLl = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_parent_ll"));
        mQRCodeParentLl = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_parent_ll"));
        mCloseImageRl = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_close_rl"));
        mPlaceholderView = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_placeholder_view"));
        mMainRl = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_main_rl"));
        mDetailsQRCodeParent = rootView.findViewById(ResUtils.getId(getActivity(),"supreme_pay_details_qrcode_parent"));
        // initData writes into the views found above, so it must follow the lookups. It also reads
        // the pay type that sendData stored in the presenter.
        initData();
        initListener();
    }

    private void initData() {
        // Pay type "1016" gets the WeChat icon and "1015" the Alipay icon. Any other value only
        // logs and leaves the icon as the layout set it.
        String payTypeId = mPresenter.getPayType();
        mPayTypeTv.setText("扫码支付");
        if (payTypeId.equals("1016")){
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(),"supreme_pay_wechat_icon"));
        }else if(payTypeId.equals("1015")){
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(),"supreme_pay_alipay_icon"));
        }else {
            Logger.showLogD("未知支付方式");
        }
        // Name and price come from SdkManager's cached pay model. A product named "Gold" shows as
        // "商品信息：Gold".
        String productName = String.format("商品信息：%s",SdkManager.getInstance().getPayCachesModel().getProductName());
        mProductNameTv.setText(productName);
        mProductAmountTv.setText(SdkManager.getInstance().getPayCachesModel().getPrice());
    }

    private void initListener(){
        // The listener removes itself on the first layout change, so showQRCode runs once with the
        // measured size: left 40 and right 340 give a width of 300 px.
        mQrCodeIv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mQrCodeIv.removeOnLayoutChangeListener(this);
                mPresenter.showQRCode(right-left,bottom-top);
            }
        });

        mRepeatPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reorder event is sent with an empty order id. The presenter page and then
                // the pay dialog are closed.
                ActionEventManager.sendPayEvent("event_pay_QR_reorder_click","0",ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("","",mPresenter.getPayRoutType())));
                mPresenter.pageClose();
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });

        increaseClickableArea(mCloseIv,20);
        // Taps on the surrounding container go through backPress, so this close button follows the
        // same success check as the back key.
        mCloseImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });

        mPaySuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });

        if (mDetailsQRCodeParent!=null){
            mDetailsQRCodeParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // When the details container reaches the full screen width in pixels, the QR
                    // column is fixed to the 200dp dimension with a 20dp left margin. Otherwise it
                    // keeps its inflated params. The cast requires the column's parent to be a
                    // LinearLayout.
                    int maxValue = getActivity().getResources().getDisplayMetrics().widthPixels;
                    int width = mDetailsQRCodeParent.getWidth();
                    if (width >= maxValue){
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQRCodeParentLl.getLayoutParams();
                        layoutParams.width = ResUtils.getDimenValue(getActivity(),"supreme_sdk_dp_200");
                        layoutParams.leftMargin = ResUtils.getDimenValue(getActivity(),"supreme_sdk_dp_20");
                        mQRCodeParentLl.setLayoutParams(layoutParams);
                    }
                    // Removing the listener after the first pass makes the adjustment run once.
                    // API 16 and later use removeOnGlobalLayoutListener; older versions only have
                    // removeGlobalOnLayoutListener.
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
        // Before a successful payment the presenter shows a leave confirmation instead of closing.
        // After success the page and pay dialog close at once.
        if (!mPresenter.isQRCodePaySuccess()){
            mPresenter.showLeaveQRCodePage();
        }else {
            mPresenter.pageClose();
            DialogManager.getInstance().disMissSupremePayDialog();
        }
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // After the base class ends its loading state, DialogManager's supreme dialog is dismissed
        // as well.
        DialogManager.getInstance().dismissSupremeDialog();
    }

    @Override
    void createPresenter() {
        // sendData may already have created the presenter. The null guard keeps that instance,
        // which holds the pay data, instead of replacing it.
        if (mPresenter == null){
            mPresenter = new PayCodePresenter(this);
        }
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(),"supreme_fragment_pay_qrcode_layout");
    }

    @Override
    public void sendData(Map<String, String> data) {
        if (mPresenter == null){
            mPresenter = new PayCodePresenter(this);
        }
        // Reads the "appLink", "payType" and "orderId" keys. A missing key passes null to its
        // setter, because Map.get returns null.
        mPresenter.setAppLink(data.get("appLink"));
        mPresenter.setPayType(data.get("payType"));
        mPresenter.setOrderId(data.get("orderId"));
    }

    @Override
    public void showQrcode(Drawable drawable) {
        // Set as the background rather than the image source, so the drawable is stretched to the
        // view's bounds.
        mQrCodeIv.setBackground(drawable);
    }

    @Override
    public void showRepeatPay() {
        // On an expired order the presenter re-renders the QR code blurred and the repeat-pay
        // panel appears. The countdown is hidden and its trailing label becomes "订单已失效".
        mPresenter.refreshQRCodeBlurRender();
        mRepeatParentRl.setVisibility(View.VISIBLE);
        mShowTimePreTv.setVisibility(View.GONE);
        mShowTimeTv.setVisibility(View.GONE);
        mShowTimeBehindTv.setText("订单已失效");
    }

    @Override
    public void changeShowTime(String time) {
        // The time text is shown as given; any formatting is done by the caller.
        mShowTimeTv.setText(time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        // The shut event is sent after presenter.onDestroy, yet it still reads the order id and
        // route type from that presenter.
        ActionEventManager.sendPayEvent("event_pay_QR_window_shut","0",ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("",mPresenter.getOrderId(),mPresenter.getPayRoutType())));
    }

    @Override
    public void failed() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void hideViewForPay() {


    }

    @Override
    public void showViewForPay() {

    }




}

/*
 * Runs a QR-code payment page: it draws a QR code for a payment link with an Alipay or WeChat
 * logo, shows a ten-minute countdown, and asks the server every two seconds whether the order is
 * paid. The order id has to be set before init, because initData copies it into the request map
 * and starts both timers right away. The pay type has to be set before showQRCode or
 * getPayRoutType, since both switch on it. When the server reports payment, a flag is set, all
 * timers stop, and the view and SDK callback are told on the UI thread. onDestroy stops the timers
 * and marks the presenter so that late responses are dropped.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;

import com.fenletix.supreme.QRcodeUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCodePresenter extends BasePresenter<PayCodeView> {

    private static final String QUERY_ORDER = "/pay/queryOrderInfo";

    /**
     * Set only by onDestroy and read only in the poll callback, so a response that arrives after
     * the page is gone changes nothing.
     */
    private boolean isDestroy = false;
    /**
     * Becomes true once, when the server reports the order paid. After that, later poll runs stop
     * early and later responses are ignored.
     */
    private boolean isQRCodePaySuccess = false;

    public boolean isQRCodePaySuccess() {
        return isQRCodePaySuccess;
    }

    private CountDownTimer mShowTimeCountDownTimer;//显示订单页刷新时间任务
    private TimerTask mCheckResultTimerTask;//检查二维码支付结果的任务(查询服务端)
    private Timer mCheckResultTimer;//检查二维码支付结果的定时器

    private String mAppLink;
    private String mPayType;
    private String mOrderId;
    /**
     * Set by showQRCode and replaced by refreshQRCodeBlurRender with its blurred copy, so each
     * refresh blurs the image that is already blurred.
     */
    private Bitmap mQRCodeBitmap;

    /**
     * Request body for every status query, built once with the order id as it was at init time.
     */
    private Map<String, String> mOrderMap;

    public PayCodePresenter(PayCodeView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);

        initData();
    }

    public String getAppLink() {
        return mAppLink;
    }

    public void setAppLink(String appLink) {
        mAppLink = appLink;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        mPayType = payType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    private void initData() {

        mOrderMap = new HashMap<>();
        mOrderMap.put("order_id", getOrderId());

        //二维码订单刷新倒计时
        mShowTimeCountDownTimer = new CountDownTimer(10 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mView.endLoading();
                // Whole seconds left split into minutes and seconds, e.g. 125000 ms gives temp
                // 125, minute 2, second 5, shown as "2:05".
                int temp = (int) (millisUntilFinished / 1000);
                int minute = temp / 60;
                int second = temp % 60;
                String time = String.format("%d:%02d", minute, second);
                Logger.showLogD("time=" + time);
                mView.changeShowTime(time);
            }

            @Override
            public void onFinish() {
                // Only offers a new payment; the status polling keeps running after the countdown
                // ends.
                mView.showRepeatPay();
            }
        };
        mShowTimeCountDownTimer.start();

        //每隔2秒进行一次查询
        callQRCodeResult();
    }

    /**
     * Turns a pay-type code into the route label used in analytics events, "1015" to "zfbQR" and
     * "1016" to "wxQR"; any other code gives an empty string.
     */
    public String getPayRoutType() {
        String payRoutType = "";
        switch (mPayType) {
            case "1015": //支付宝
                payRoutType = "zfbQR";
                break;
            case "1016": //微信
                payRoutType = "wxQR";
                break;
            default:
                break;
        }
        return payRoutType;
    }

    private void callQRCodeResult() {
        mCheckResultTimer = new Timer();
        mCheckResultTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isQRCodePaySuccess) {
                    return;
                }
                getQRCodeResult();
            }
        };
        // The first query runs after 200 ms and then every 2000 ms on the Timer's background
        // thread, so each request starts off the UI thread.
        mCheckResultTimer.schedule(mCheckResultTimerTask, 200, 2000);
    }

    public void pageClose() {
        callBackQRCodePayResult(2002, ResUtils.getString(getActivity(), "pay_cancel"));
    }

    /**
     * Result codes used in this class are 2000 for paid, 2001 for a bad QR link and 2002 for a
     * user cancel.
     */
    private void callBackQRCodePayResult(final int resultCode, final String resultStr) {
        SdkManager.getInstance().callBackRunOnUiThread(resultCode, resultStr);
    }

    private void getQRCodeResult() {
        HttpHelper.getInstance().postPayRequest(QUERY_ORDER, mOrderMap, mPackNetCallBack);
    }

    private PackNetCallBack mPackNetCallBack = new PackNetCallBack() {
        @Override
        public void success(JSONObject jsonObject) throws JSONException {
            Logger.showLogD("请求成功" + jsonObject.toString());
            // Only responses with code 0 are examined; a missing "data" object or "Paystatus"
            // field throws JSONException out of success.
            if (jsonObject.has("code")
                    && jsonObject.getInt("code") == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                int payStatus = data.getInt("Paystatus");
                // Checked after parsing, because a second success response from an earlier query
                // can still arrive after the first one was handled.
                if (isQRCodePaySuccess || isDestroy) {
                    return;
                }
                // Statuses 1 and 2 both count as paid; any other status leaves polling running.
                if (payStatus == 1 || payStatus == 2) {

                    // The flag is set before the timers are cancelled, so a task run already
                    // queued returns without sending another request.
                    isQRCodePaySuccess = true;
                    cancelAllTimer();

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.success();
                            callBackQRCodePayResult(2000, "pay success");
                        }
                    });
                }
            }
        }

        @Override
        public void failed(int errCode, String errMsg) {
        }
    };

    /**
     * Logs the show event and opens a confirm dialog. Exit logs a click, reports a cancel (2002)
     * and dismisses the pay dialog, while continue only logs a click and the page stays open.
     */
    public void showLeaveQRCodePage() {

        ActionEventManager.sendPayEvent("event_pay_QR_reconfirm_window_show", "0"
                , ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap(""
                        , getOrderId(), getPayRoutType())));

        DialogManager.getInstance().createQRCodePayDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActionEventManager.sendPayEvent("event_pay_QR_reconfirm_exit_click", "0"
                        , ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap(""
                                , getOrderId(), getPayRoutType())));

                pageClose();
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionEventManager.sendPayEvent("event_pay_QR_reconfirm_continue_click", "0"
                        , ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap(""
                                , getOrderId(), getPayRoutType())));
            }
        });
    }
    
    /**
     * Blurs with radius 8. If the blur fails, the stored bitmap becomes null and the drawable is
     * built from null.
     */
    public void refreshQRCodeBlurRender() {
        mQRCodeBitmap = blurRenderScript(mActivity, mQRCodeBitmap, 8);
        BitmapDrawable mBgDrawable = new BitmapDrawable(mActivity.getResources(), mQRCodeBitmap);
        mView.showQrcode(mBgDrawable);
    }

    private Bitmap blurRenderScript(Context context, Bitmap oBitmap, int radius) {
        Bitmap bitmap = null;
        try {
            // The blur script works on four-byte U8_4 pixels, so other configs such as RGB_565 are
            // copied to ARGB_8888 first. An ARGB_8888 input is returned as is, so the blur then
            // overwrites the original bitmap.
            bitmap = RGB565toARGB888(oBitmap);
            //The blur result is written back into the same bitmap
            Bitmap blurredBitmap = bitmap;

            //Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(context);

            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
            // The output allocation copies the input's type, so it has the same size and pixel
            // format to copy back into the bitmap.
            Allocation allOut = Allocation.createTyped(rs, allIn.getType());

            //Set the radius of the blur
            blurScript.setRadius(radius);

            //Perform the Renderscript
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(blurredBitmap);

            return blurredBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any RenderScript failure, or a null input bitmap, ends here and returns null.
            return null;
        }
    }

    /**
     * Converts any config other than ARGB_8888 by reading packed color ints and writing them into
     * a new ARGB_8888 bitmap of the same size.
     */
    private Bitmap RGB565toARGB888(Bitmap img) {
        if (img == null) {
            return null;
        }
        Bitmap.Config bitmapFormat = img.getConfig();
        if (bitmapFormat == Bitmap.Config.ARGB_8888) {
            return img;
        }
        // One int per pixel, e.g. a 300 by 300 image needs 90000 ints.
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];
        //Get pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;

    }

    /**
     * code_icon and fire are passed to QRcodeUtils unchanged. For a pay type other than the two
     * known codes, the logo stays null.
     */
    public void showQRCode(int code_icon, int fire) {
        String payType = getPayType();
        Bitmap logoBitmap = null;
        switch (payType) {
            case "1015":  //支付宝
                logoBitmap = BitmapFactory.decodeResource(mActivity.getResources(), ResUtils.getDrawableId(mActivity, "supreme_pay_ali_qrcode_logo_img"));
                break;
            case "1016": //微信
                logoBitmap = BitmapFactory.decodeResource(mActivity.getResources(), ResUtils.getDrawableId(mActivity, "supreme_pay_wechat_qrcode_logo_img"));
                break;
            default:
                break;
        }

        String appLink = getAppLink();
        // An empty or null link draws nothing and reports failure 2001, with message code 903.
        if (!TextUtils.isEmpty(appLink)) {
            mQRCodeBitmap = QRcodeUtils.createQRCodeWithLogo(appLink, logoBitmap, code_icon, fire);
            BitmapDrawable mBgDrawable = new BitmapDrawable(mActivity.getResources(), mQRCodeBitmap);
            mView.showQrcode(mBgDrawable);
        } else {
            Logger.showLogD("获取二维码链接异常");
            payCallBack(2001, SdkActionDelegate.showCodeOrMessage("服务器数据异常。", 903));

        }
    }


    /**
     * Called after a payment and again from onDestroy, so it can run twice; cancelling an already
     * cancelled timer does nothing. It needs initData to have run first, or the fields are null.
     */
    private void cancelAllTimer() {
        mShowTimeCountDownTimer.cancel();
        mCheckResultTimer.cancel();
        mCheckResultTimerTask.cancel();
    }

    @Override
    public void onDestroy() {
        cancelAllTimer();
        isDestroy = true;
    }


}

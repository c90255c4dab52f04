/*
 * Runs the QR-code payment screen for one order: init starts a ten-minute on-screen countdown and
 * a background poll that posts the order id to the order-query route. When a response reports the
 * order paid, both timers stop and the view and PaySingleManager are told on the UI thread.
 * setOrderId must run before init, and setPayType and setAppLink before showQRCode, because those
 * values are read there. The bitmap from showQRCode is what refreshQRCodeBlurRender blurs.
 * onDestroy stops the timers and makes late responses be ignored.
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
import com.fenletix.supremesdk.manager.PaySingleManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySingleCodePresenter extends BasePresenter<PayCodeView> {

    /**
     * Request body for every poll; it holds only order_id, read once in initData, so a later
     * setOrderId does not change what is queried.
     */
    private Map<String, String> mOrderMap;
    private Timer mCheckResultTimer;
    private String mPayType;
    private String mOrderId;
    private String mAppLink;
    private CountDownTimer mShowTimeCountDownTimer;
    private TimerTask mCheckResultTimerTask;
    /**
     * Read by the poll callback to drop responses that arrive after onDestroy.
     */
    private boolean isDestroy = false;
    /**
     * Once true it is never reset, so success is reported at most once per presenter.
     */
    private boolean isQRCodePaySuccess = false;
    private static final String QUERY_ORDER = "/pay/queryOrderInfo";
    private Bitmap mQRCodeBitmap;

    public boolean isQRCodePaySuccess() {
        return isQRCodePaySuccess;
    }

    public PaySingleCodePresenter(PayCodeView payCodeView) {
        super(payCodeView);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        initData();
    }

    public String getAppLink() {
        return mAppLink;
    }

    public void setAppLink(String mAppLink) {
        this.mAppLink = mAppLink;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    private void initData() {
        mOrderMap = new HashMap<>();
        mOrderMap.put("order_id", getOrderId());
        // Each tick turns the remaining time into m:ss, e.g. 125000 ms gives 125 s, m = 2, s = 5,
        // shown as "2:05".
        mShowTimeCountDownTimer = new CountDownTimer(10 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mView.endLoading();
                long time = millisUntilFinished / 1000;
                long m = time / 60;
                long s = time % 60;
                String formatTime = String.format("%d:%02d", m, s);
                mView.changeShowTime(formatTime);
            }

            @Override
            public void onFinish() {
                // Only the view changes here; the result poll keeps running after the countdown
                // ends.
                mView.showRepeatPay();
            }
        };
        mShowTimeCountDownTimer.start();
        callQRCodeResult();
    }

    /**
     * Maps pay type "1016" to "payType:wxQR" and "1015" to "payType:zfbQR"; any other type gives
     * an empty string, which is passed into the reported events.
     */
    public String getPayRoutType() {
        String paySchema = "";
        // mPayType must be set first, since a switch on a null String throws NullPointerException.
        switch (mPayType) {
            case "1016":
                paySchema = "payType:wxQR";
                break;
            case "1015":
                paySchema = "payType:zfbQR";
                break;
        }
        return paySchema;
    }

    private void callQRCodeResult() {
        mCheckResultTimer = new Timer();
        mCheckResultTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the query once payment is seen, covering a run that started before the
                // timer was cancelled.
                if (isQRCodePaySuccess) {
                    return;
                }
                getQRCodeResult();
            }
        };
        // The first query fires after 200 ms, then one every 2000 ms, on the Timer's own
        // background thread.
        mCheckResultTimer.schedule(mCheckResultTimerTask, 200, 2000);
    }

    public void pageClose() {
        // Reports code 2002 with the localized "pay_cancel" string through the same path as
        // success (2000).
        callBackQRCodePayResult(2002, ResUtils.getString(getActivity(), "pay_cancel"));
    }

    private void callBackQRCodePayResult(int code, String msg) {
        PaySingleManager.getInstance().payCallBack(code, msg);
    }

    private void getQRCodeResult() {
        //1.检查订单是否支付成功
        //2.对支付成功订单进行处理
        HttpHelper.getInstance().postPayRequest(QUERY_ORDER, mOrderMap, mPackNetCallBack);
    }

    /**
     * Asks the user to confirm leaving. Exit logs the click, reports cancel and dismisses the pay
     * dialog, while continue only logs the click.
     */
    public void showLeaveQRCodePage() {
        // The window-show event is sent before the dialog is built; each button then sends its own
        // click event.
        Map<String, Object> payActionDataMap = ActionEventManager.getPayActionDataMap("", mOrderId, getPayRoutType());
        ActionEventManager.sendPayEvent("event_pay_QR_reconfirm_window_show", "0", ActionEventManager.getEventRespData(payActionDataMap));
        DialogManager.getInstance().createQRCodePayDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> payActionDataMap = ActionEventManager.getPayActionDataMap("", mOrderId, getPayRoutType());
                ActionEventManager.sendPayEvent("event_pay_QR_reconfirm_exit_click", "0", ActionEventManager.getEventRespData(payActionDataMap));
                pageClose();
                PaySingleManager.getInstance().disMissPaySingleDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> payActionDataMap = ActionEventManager.getPayActionDataMap("", mOrderId, getPayRoutType());
                ActionEventManager.sendPayEvent("event_pay_QR_reconfirm_continue_click", "0", ActionEventManager.getEventRespData(payActionDataMap));
            }
        });
    }

    public void refreshQRCodeBlurRender() {
        // Radius 8 is applied to the stored bitmap and the result replaces it, so each call blurs
        // the previous result further; on any exception the stored bitmap becomes null.
        mQRCodeBitmap = blurRenderScript(mActivity, mQRCodeBitmap, 8);
        BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), mQRCodeBitmap);
        mView.showQrcode(drawable);
    }

    private Bitmap blurRenderScript(Context context, Bitmap bitmap, int radius) {
        Bitmap blurBitmap;
        try {
            // ScriptIntrinsicBlur is created for U8_4, four bytes per pixel, so the input is
            // brought to ARGB_8888 first.
            blurBitmap = RGB565toARGB888(bitmap);
            RenderScript renderScript = RenderScript.create(context);
            ScriptIntrinsicBlur scriptIntrisicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation allIn = Allocation.createFromBitmap(renderScript, blurBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
            // The output allocation has the same type as the input, and copyTo writes the blurred
            // pixels back into blurBitmap, which is the caller's own bitmap when it was already
            // ARGB_8888.
            Allocation allOut = Allocation.createTyped(renderScript, allIn.getType());
            scriptIntrisicBlur.setRadius(radius);
            scriptIntrisicBlur.setInput(allIn);
            scriptIntrisicBlur.forEach(allOut);
            allOut.copyTo(blurBitmap);
        } catch (Exception e) {
            // A null input also ends here, since the conversion returns null and creating the
            // allocation from it fails.
            blurBitmap = null;
            e.printStackTrace();
        }
        return blurBitmap;
    }

    private Bitmap RGB565toARGB888(Bitmap img) {
        if (img == null) {
            return null;
        }
        Bitmap bitmapValue;
        // Returns the same instance, not a copy, so the blur then overwrites this bitmap's pixels.
        if (img.getConfig() == Bitmap.Config.ARGB_8888) {
            return img;
        } else {
            // Any other config is copied pixel by pixel, e.g. a 300 x 300 image uses an int array
            // of 90000 entries.
            int numPixels = img.getWidth() * img.getHeight();
            int[] pixels = new int[numPixels];
            //Get JPEG pixels.  Each int is the color values for one pixel.
            img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(),
                    img.getHeight());
            //Create a Bitmap of the appropriate format.
            bitmapValue = Bitmap.createBitmap(img.getWidth(), img.getHeight(),
                    Bitmap.Config.ARGB_8888);
            //Set RGB pixels.
            bitmapValue.setPixels(pixels, 0, img.getWidth(), 0, 0,
                    img.getWidth(), img.getHeight());
            return bitmapValue;
        }
    }


    public void showQRCode(int width, int height) {
        String payType = getPayType();
        Bitmap logo = null;
        // Wechat type 1016 and Alipay type 1015 get their own center logo; other types get a null
        // logo.
        if (payType.equals("1016")) {
            logo = BitmapFactory.decodeResource(mActivity.getResources(), ResUtils.getDrawableId(mActivity, "supreme_pay_wechat_qrcode_logo_img"));
        } else if (payType.equals("1015")) {
            logo = BitmapFactory.decodeResource(mActivity.getResources(), ResUtils.getDrawableId(mActivity, "supreme_pay_ali_qrcode_logo_img"));
        }
        String url = getAppLink();
        // With no link the view is not updated and the previous mQRCodeBitmap stays in place.
        if (TextUtils.isEmpty(url)) {
            Logger.showLogD("获取二维码链接异常");
            return;
        }

        mQRCodeBitmap = QRcodeUtils.createQRCodeWithLogo(url, logo, width, height);
        BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), mQRCodeBitmap);
        mView.showQrcode(drawable);
    }

    /**
     * Handles each poll response, which must carry code 0 and a data object whose Paystatus marks
     * the order paid.
     */
    private PackNetCallBack mPackNetCallBack = new PackNetCallBack() {
        @Override
        public void success(JSONObject backInfo) throws JSONException {
            Logger.showLogD("请求成功" + backInfo.toString());
            if (backInfo.has("code")) {
                int resCode = backInfo.getInt("code");
                if (resCode == 0) {
                    JSONObject data = backInfo.getJSONObject("data");
                    int payStatus = data.getInt("Paystatus");
                    // These checks come after parsing, so a response that arrives after success or
                    // onDestroy still parses but changes nothing.
                    if (isQRCodePaySuccess) {
                        return;
                    }
                    if (isDestroy) {
                        return;
                    }
                    // Paystatus 1 or 2 counts as paid; any other value leaves the timers running
                    // for the next poll.
                    if (payStatus == 1 || payStatus == 2) {
                        // The flag is set before the timers are cancelled so that a poll already
                        // in progress returns early.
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
        }

        @Override
        public void failed(int code, String msg) {
        }
    };

    /**
     * Stops the countdown and the Timer together; Timer.cancel lets no later runs start.
     */
    private void cancelAllTimer() {
        mShowTimeCountDownTimer.cancel();
        mCheckResultTimer.cancel();
        mCheckResultTimerTask.cancel();
    }

    @Override
    public void onDestroy() {
        cancelAllTimer();
        // Set after cancelling so that a response already in flight is also dropped by the
        // callback.
        isDestroy = true;
    }
}

// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), not available here. WeChat counts as
// installed. Each request is answered the way WeChat answers: it starts the app's
// <package>.wxapi.WXEntryActivity (sign-in, mini program) or .wxapi.WXPayEntryActivity (pay) with
// the answer in the intent, and handleIntent hands that answer to the activity. Sign-in answers
// with a code unless a test sets cancelNextSignIn; pay answers cancelled unless a test sets paid
// (or failed).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

public final class WXAPIFactory {
    /** The code every sign-in answers with. */
    public static String code = "stub-wx-code";
    /** A test sets this to make the next sign-in answer "cancelled". */
    public static volatile boolean cancelNextSignIn;
    /** A test sets this to make pay answer "paid"; otherwise pay answers "cancelled". */
    public static volatile boolean paid;
    /** A test sets this to make pay answer "failed" (ERR_COMM). */
    public static volatile boolean failed;

    private static final String EXTRA_TYPE = "stub_wx_type";
    private static final String EXTRA_ERR = "stub_wx_err";
    private static final String EXTRA_CODE = "stub_wx_code";
    private static final String EXTRA_STATE = "stub_wx_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * Ignores appId and checkSignature; the WeChat SDK binds the API to the app id and, when
     * asked, checks WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    /** A response of a type that has no class of its own here. */
    private static final class Resp extends BaseResp {
        private final int type;

        Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true here; WeChat's registerApp can fail, for example when WeChat is not
            // installed.
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true; the WeChat SDK checks whether WeChat is actually on the device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent();
            String entry = ".wxapi.WXEntryActivity";
            int err = BaseResp.ErrCode.ERR_OK;
            if (req instanceof SendAuth.Req) {
                if (cancelNextSignIn) {
                    cancelNextSignIn = false;
                    err = BaseResp.ErrCode.ERR_USER_CANCEL;
                }
                answer.putExtra(EXTRA_CODE, code).putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                err = paid ? BaseResp.ErrCode.ERR_OK
                        : failed ? BaseResp.ErrCode.ERR_COMM : BaseResp.ErrCode.ERR_USER_CANCEL;
            } else if (!(req instanceof WXLaunchMiniProgram.Req)) {
                return false;
            }
            answer.putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR, err);
            answer.setClassName(context.getPackageName(), context.getPackageName() + entry);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Starts the app's own entry activity at once instead of opening WeChat, which answers
            // only after the user acts there.
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new Resp(type);
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK);
            resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? "" : "cancelled";
            handler.onResp(resp);
            return true;
        }
    }
}

/*
 * Submits real-name verification (a name and ID card number) for the user already held by
 * SdkManager and, on success, updates that stored LoginUserModel and reports it through
 * loginCallBack with code 1000. init must run before realNameLogin because it fills mBaseMap with
 * the device fields that flow copies into its request. The V2 flow sends only an encrypted name
 * and ID plus the auto-login session key. Both flows refuse a call while isLogging is set, send
 * start and end analytics events, and route server errors and HTTP failures to loginCallBack with
 * code 1001.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.os.Build;

import com.fenletix.core.util.env.pool.EnvPool;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.RealNameView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.LoginUserModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */

public class RealNamePresenter extends BasePresenter<RealNameView> {

    private static final String VERIFY_ROUTE = "/authen/lsc/SetRealNameFCM";    //实名提交接口
    /**
     * Route used only by realNameLoginV2, which posts through HttpHelperV2 instead of HttpHelper.
     */
    private static final String VERIFY_ROUTE_V2 = "/authen/v2/setRealName";

    public RealNamePresenter(RealNameView view) {
        super(view);
    }

    @Override
    public void init(Activity activity){
        super.init(activity);
        // A missing device_id env entry is sent as the default empty string rather than being left
        // out of the map.
        String deviceId = EnvPool.getInstance().getStringEnv("device_id","");
        mBaseMap.put("deviceID", deviceId);
        mBaseMap.put("areaId", "");
        mBaseMap.put("OSType", "android");
        mBaseMap.put("OSVersion", Build.VERSION.RELEASE);
        mBaseMap.put("MobileType", Utils.getDeviceType());
        mBaseMap.put("sdkType","supremesdk");
        mBaseMap.put("SdkVersion","2.25.0");
    }

    /**
     * 老用户实名登陆
     * @param realName
     * @param idCard
     */
    public void realNameLogin(String realName,String idCard){
        // Repeated-tap guard: while isLogging is set, the call only shows the fast-click notice
        // and sends nothing; the flag is set before any request work, so a second call during the
        // request is refused.
        if(isLogging){
            showFastClick();
            return;
        }
        isLogging = true;

        Map<String,String> requestMapVersion2 = new HashMap<>();

        // Base device fields go in first so the request-specific keys below replace any same-named
        // entry.
        requestMapVersion2.putAll(mBaseMap);
        // trim() throws on a null name or ID, so callers must pass non-null strings.
        requestMapVersion2.put("realName",realName.trim());
        requestMapVersion2.put("idCard",idCard.trim());
        // Calling getTgt directly means a login model must already be present in SdkManager before
        // verification starts.
        requestMapVersion2.put("tgt",SdkManager.getInstance().getLoginModel().getTgt());
        requestMapVersion2.put("clientIp",Utils.getIpAddress());
        requestMapVersion2.put("validate", "1");
        requestMapVersion2.put("authenSource","1");
        requestMapVersion2.put("Gversion", "23");
        mView.startLoadingWitchContent("实名认证中...",1);
        ActionEventManager.sendBaseEvent("event_law_verified_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelper.getInstance().getLoginRequest(VERIFY_ROUTE, requestMapVersion2, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Only a present return_code of 0 counts as success; any other code is reported as
                // failure 1001 with the server's return_message.
                if(jsonObject.has("return_code") && jsonObject.getInt("return_code")==0){
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    // The refresh runs its own success or mismatch callback before the end event
                    // with result 0 is sent.
                    refreshLoginModelFromRealName(dataJsonObject);
                    ActionEventManager.sendBaseEvent("event_law_verified_request_end", "0", ActionEventManager.getEventRespData());
                }else{
                    String errorMsg = jsonObject.getString("return_message");
                    int errorCode = jsonObject.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMsg,errorCode));
                    ActionEventManager.sendBaseEvent("event_law_verified_request_end", "1", ActionEventManager.getEventRespData(errorCode,errorMsg));
                }
            }

            @Override
            public void failed(int httpCode, String msg) {
                // Transport failures use the HTTP code and message in the same 1001 callback and
                // failure event as server errors.
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg,httpCode));
                ActionEventManager.sendBaseEvent("event_law_verified_request_end", "1", ActionEventManager.getEventRespData(httpCode,msg));
            }
        });
    }

    /**
     * 老用户实名登陆
     * @param realName
     * @param idCard
     */
    public void realNameLoginV2(String realName,String idCard){
        if(isLogging){
            showFastClick();
            return;
        }
        isLogging = true;

        Map<String,String> requestMapVersion2 = new HashMap<>();

        // Name and ID are encrypted with the app key from PackUtils; the ID is upper-cased first,
        // so an ID typed with a lowercase letter is encrypted as if typed in upper case.
        requestMapVersion2.put("realName", EncryptUtilsV2.encrypt(realName.trim(),PackUtils.getInstance().getAppKey()));
        requestMapVersion2.put("idCard",EncryptUtilsV2.encrypt(idCard.trim().toUpperCase(),PackUtils.getInstance().getAppKey()));
        // No mBaseMap fields are added in this flow; the session is carried by the auto-login
        // session key alone.
        requestMapVersion2.put("autoLoginSessionKey",SdkManager.getInstance().getLoginModel().getAutoLoginSessionKey());

        mView.startLoadingWitchContent("实名认证中...",1);
        ActionEventManager.sendBaseEvent("event_law_verified_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().postLoginRequest(VERIFY_ROUTE_V2, requestMapVersion2, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // The V2 response uses code and msg instead of return_code and return_message, and
                // code is read without a has() check.
                if(jsonObject.getInt("code")==0){
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    refreshLoginModelFromRealNameV2(dataJsonObject);
                    ActionEventManager.sendBaseEvent("event_law_verified_request_end", "0", ActionEventManager.getEventRespData());
                }else{
                    String errorMsg = jsonObject.getString("msg");
                    int errorCode = jsonObject.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMsg,errorCode));
                    ActionEventManager.sendBaseEvent("event_law_verified_request_end", "1", ActionEventManager.getEventRespData(errorCode,errorMsg));
                }
            }

            @Override
            public void failed(int httpCode, String msg) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg,httpCode));
                ActionEventManager.sendBaseEvent("event_law_verified_request_end", "1", ActionEventManager.getEventRespData(httpCode,msg));
            }
        });
    }

    /**
     * 实名成功后使用的用户信息刷新最新的用户信息
     * @param dataObject
     */
    private void refreshLoginModelFromRealName(JSONObject dataObject){
        LoginUserModel loginUserModel = SdkManager.getInstance().getLoginModel();
        String receivedSdoId = dataObject.optString("sndaId");     //使用的是optString过程中，当sdoId不存在时不会抛出异常，会返回空字符串
        // The model is updated only when the returned sndaId equals the stored one; a response for
        // any other account leaves the model unchanged and ends with code 1001 and the relogin
        // message.
        if(receivedSdoId.equals(loginUserModel.getSndaId())){
            // optInt without a default writes 0 when isAdult or userAge is absent, whereas the V2
            // refresh keeps the current value in that case.
            loginUserModel.setIsAdult(dataObject.optInt("isAdult"));    //是否是成年人
            loginUserModel.setUserAge(dataObject.optInt("userAge"));    //用户年龄
            // Status is set to "1" locally regardless of what the response holds, and the whole
            // model is then serialized with fastjson as the success payload.
            loginUserModel.setRealNameStatus("1");
            //这里传递实际登录后的总的数据源
            loginCallBack(1000, JSON.toJSONString(loginUserModel));
        }else{
            loginCallBack(1001, "实名异常，请重新登录");
        }
    }

    /**
     * 实名成功后使用的用户信息刷新最新的用户信息
     * @param dataObject
     */
    private void refreshLoginModelFromRealNameV2(JSONObject dataObject){
        LoginUserModel loginUserModel = SdkManager.getInstance().getLoginModel();
        String receivedSdoId = dataObject.optString("sndaId");     //使用的是optString过程中，当sdoId不存在时不会抛出异常，会返回空字符串
        if(receivedSdoId.equals(loginUserModel.getSndaId())){
            // optString writes an empty string for any missing field, so a response without
            // autoLoginSessionKey, ticket or token clears the stored value.
            loginUserModel.setIsAdult(dataObject.optInt("isAdult", loginUserModel.getIsAdult()));
            // isAdult (above) and userAge fall back to the model's current values when absent, so
            // a response without userAge leaves a stored age of 18 at 18.
            loginUserModel.setUserAge(dataObject.optInt("userAge", loginUserModel.getUserAge()));
            loginUserModel.setAutoLoginSessionKey(dataObject.optString("autoLoginSessionKey"));
            loginUserModel.setTicket(dataObject.optString("ticket"));
            // Every field is set before serialization, so the 1000 payload carries the new session
            // key, ticket and token together with status "1".
            loginUserModel.setRealNameStatus("1");
            loginUserModel.setToken(dataObject.optString("token"));
            //这里传递实际登录后的总的数据源
            loginCallBack(1000, JSON.toJSONString(loginUserModel));
        }else{
            loginCallBack(1001, "实名异常，请重新登录");
        }
    }
}

/*
 * Registers a new account from a username and password and then leaves the user logged in. The
 * first flow posts plain fields plus mBaseMap to the register route, keeps the returned vKey in
 * mVkey and chains vkeyLoginToSupreme, whose login data goes to
 * refreshCacheUserModelAndIsGoToRealNamePage. The V2 flow posts an encrypted password and passes
 * the returned data straight to refreshCacheUserModelAndIsGoToRealNamePageV2. Both flows refuse a
 * call while isLogging is set, report failures through loginCallBack with code 1001, and send
 * registration start and end events. Two regex helpers check account format, and the
 * privacy-dialog model supplies the registration wording.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.RegisterView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter extends BaseLoginPresenter<RegisterView> {
    private static final String REGISTER_ROUTE = "/user/register/username.json";
    private static final String REGISTER_ROUTE_V2 = "/authen/v2/register";
    private static final String VKEY_ROUTE = "/authen/rltLogin.json";

    /**
     * Set from the register response's vKey and passed straight to the vkey login; each successful
     * registration overwrites it.
     */
    private String mVkey;

    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    @Override
    public void init(Activity activity){
        super.init(activity);
    }

    /**
     * 用户名密码注册
     * @param username
     * @param password
     */
    public void register(String username, String password){
        // While isLogging is set, only the fast-click notice is shown and no request is made; the
        // flag is raised before the request is built.
        if(isLogging){
            showFastClick();
            return;
        }
        isLogging = true;

        Map<String,String> requestMapVersion2 = new HashMap<>();

        // The base map is copied first so the registration keys below replace any same-named base
        // entry.
        requestMapVersion2.putAll(mBaseMap);
        requestMapVersion2.put("username",username.trim());
        // Leading and trailing spaces in the password are dropped from what is sent, so " abc " is
        // submitted as "abc".
        requestMapVersion2.put("password",password.trim());
        requestMapVersion2.put("mobile","");
        requestMapVersion2.put("advfrom","");
        requestMapVersion2.put("isInner","1");
        requestMapVersion2.put("authenSource","1");
        requestMapVersion2.put("supremesdk","1");
        requestMapVersion2.put("Gversion", "23");
        mView.startLoadingWitchContent("账号登录中...",1);
        ActionEventManager.sendAccountEvent("event_regist_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelper.getInstance().postRegisterRequest(REGISTER_ROUTE, requestMapVersion2, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Registration alone does not finish login: on status 0 no end event is sent here,
                // because the chained vkey login sends it.
                if(jsonObject.has("status") && jsonObject.getInt("status")==0){
                    mVkey = jsonObject.getString("vKey");
                    //注册成功后使用vkey进行supreme登陆
                    vkeyLoginToSupreme(mVkey);
                }else{
                    String errorMsg = jsonObject.getString("message");
                    // Status -10517005 also calls showUserHasExitStatus before the common failure
                    // callback and event.
                    if(jsonObject.getInt("status")== -10517005){
                        mView.showUserHasExitStatus();
                    }
                    int errorCode = jsonObject.getInt("status");
                    loginCallBack(1001,SdkActionDelegate.showCodeOrMessage(errorMsg,errorCode));
                    ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(errorCode,errorMsg));
                }
            }

            @Override
            public void failed(int httpCode, String msg) {
                loginCallBack(1001,SdkActionDelegate.showCodeOrMessage(msg,httpCode));
                ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(httpCode,msg));
            }
        });
    }

    /**
     * 用户名密码注册
     * @param username
     * @param password
     */
    public void registerV2(String username, String password){
        if(isLogging){
            showFastClick();
            return;
        }
        isLogging = true;

        Map<String,String> requestMapVersion2 = new HashMap<>();
        // Only these two fields are sent; mBaseMap is not copied into the V2 request, unlike the
        // first flow.
        requestMapVersion2.put("inputUserId",username.trim());
        requestMapVersion2.put("password",EncryptUtilsV2.encrypt(password.trim(),PackUtils.getInstance().getAppKey()));

        ActionEventManager.sendAccountEvent("event_regist_request_start", "0", ActionEventManager.getEventRespData());
        mView.startLoadingWitchContent("账号登录中...",1);

        HttpHelperV2.getInstance().postRegisterRequest(REGISTER_ROUTE_V2, requestMapVersion2, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // On the V2 success path loading ends before branching, for both result codes; the
                // failed callback below does not call endLoading itself.
                mView.endLoading();
                if(jsonObject.getInt("code") ==0){
                    // The data object is passed with 2 as the second argument, the same value the
                    // vkey login flow passes to its refresh method.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    //注册成功后刷新登录数据
                    refreshCacheUserModelAndIsGoToRealNamePageV2(dataJsonObject, 2);
                    ActionEventManager.sendAccountEvent("event_regist_request_end", "0", ActionEventManager.getEventRespData());
                }else{
                    String errorMsg = jsonObject.getString("msg");
                    int errorCode = jsonObject.getInt("code");
                    // The same status that triggers showUserHasExitStatus in the first flow is
                    // checked here on the V2 code field.
                    if(errorCode == -10517005){
                        mView.showUserHasExitStatus();
                    }
                    loginCallBack(1001,SdkActionDelegate.showCodeOrMessage(errorMsg,errorCode));
                    ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(errorCode,errorMsg));
                }
            }

            @Override
            public void failed(int httpCode, String msg) {
                loginCallBack(1001,SdkActionDelegate.showCodeOrMessage(msg,httpCode));
                ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(httpCode,msg));
            }
        });
    }

    /**
     * Second step of the first registration flow: it exchanges the vKey for a login session on the
     * vkey route, sending the current epoch milliseconds as timestamp and an empty signature.
     */
    private void vkeyLoginToSupreme(String vkey){
        Map<String,String> requestMapVersion2 = new HashMap<>();

        requestMapVersion2.putAll(mBaseMap);
        requestMapVersion2.put("productId","3");
        requestMapVersion2.put("vkey",vkey);
        requestMapVersion2.put("osap_user","");
        requestMapVersion2.put("autoLoginFlag","1");
        requestMapVersion2.put("authenSource","1");
        requestMapVersion2.put("timestamp",""+System.currentTimeMillis());
        requestMapVersion2.put("signature_method","MD5");
        requestMapVersion2.put("signature","");
        requestMapVersion2.put("supremesdk","1");
        requestMapVersion2.put("Gversion","23");

        HttpHelper.getInstance().postLoginRequest(VKEY_ROUTE, requestMapVersion2, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Success sends the registration end event with result 0 here, so each
                // registration ends in exactly one end event whether it stops at the register step
                // or at this login.
                if(jsonObject.has("return_code") && jsonObject.getInt("return_code")==0){
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    //登录之后的数据刷新
                    refreshCacheUserModelAndIsGoToRealNamePage(dataJsonObject, 2);
                    ActionEventManager.sendAccountEvent("event_regist_request_end", "0", ActionEventManager.getEventRespData());
                }else{
                    // On this route the error text is read from message while the code comes from
                    // return_code.
                    String errorMsg = jsonObject.getString("message");
                    int errorCode = jsonObject.getInt("return_code");
                    loginCallBack(1001,SdkActionDelegate.showCodeOrMessage(errorMsg,errorCode));
                    ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(errorCode,errorMsg));
                }
            }

            @Override
            public void failed(int httpCode, String msg) {
                // A transport failure in this second step is reported like a failed registration,
                // with the HTTP code and message.
                loginCallBack(1001,SdkActionDelegate.showCodeOrMessage(msg,httpCode));
                ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(httpCode,msg));
            }
        });
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        // Only fromPage and preContent are set; every other field keeps PrivacyContentModel's
        // defaults.
        privacyContentModel.setFromPage("event_regist_privacy_click");
        privacyContentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，" +
                "请您阅读并同意 ");
        return privacyContentModel;
    }

    public boolean checkAccountFirstIsLetter(String account){
        // With the ^ anchor, find() tests only the first character: "a123" and "Z" pass, "1abc"
        // and "_a" fail; a null account throws.
        Pattern pattern = Pattern.compile("^[A-Za-z]");
        Matcher matcher = pattern.matcher(account);
        return matcher.find();
    }

    public boolean checkHasContainsSpecialCharacter(String account){
        // matches() needs the whole string to be one or more ASCII letters or digits, so "user01"
        // gives true while "user_01" and "用户1" give false.
        Pattern pattern = Pattern.compile("^[A-Za-z\\d]+$");
        Matcher matcher = pattern.matcher(account);
        return matcher.matches();
    }


}

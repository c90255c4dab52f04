/*
 * Turns map-based calls from the game side into calls on the GSUser, GSPay, GSAnalytics,
 * GSEvaluate and related singletons. Feature calls first ask the matching singleton whether the
 * feature is supported, and otherwise report failure through the FENLETIX fail listener. Each
 * role-reporting method rebuilds the shared roleParams field from the map plus fixed placeholder
 * values and uploads it. pay instead reloads roleParams from GSUser and copies its server and role
 * fields into the payment parameters. getAccountInfo loads an implementation by class name at run
 * time, and restartApp relaunches the app and ends the process.
 */
package com.gs.sdk.plugin.wrapper;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSEvaluate;
import com.gs.sdk.plugin.GSPay;
import com.gs.sdk.plugin.GSSpecialInterface;
import com.gs.sdk.plugin.GSSpecialPay;
import com.gs.sdk.plugin.GSUser;
import com.gs.sdk.plugin.api.ISpecialInterface;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.gson.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
 *用户平台接口
 */
public class GSWrapperPlatform {

    /**
     * Holds the latest role snapshot. Each role report replaces it with a new object and pay
     * overwrites it with GSUser's copy, so its contents depend on which of those ran last.
     */
    private RoleParams roleParams = new RoleParams();

    /**
     * 登录接口
     */
    public void login(Map<String, String> params) {
        // Only the presence of "timeOut" decides the path. When it is present, the whole map, not
        // just that key, is serialized to a JSON string for GSUser.
        if (params.containsKey("timeOut")) {
            GSUser.getInstance().login(JSON.toJSONString(params));
        } else {
            GSUser.getInstance().login();
        }
    }
    public void login() {
        GSUser.getInstance().login();
    }

    /**
     * 注销接口
     */
    public void logout() {
        GSUser.getInstance().logout();
    }

    //退出应用
    public void exitApp() {
        // Unsupported features report code 9999 with a method tag and a message; the same pattern
        // repeats in the account methods below.
        if (GSUser.getInstance().isSupport("exit")) {
            GSUser.getInstance().exit();
        } else {
            FENLETIX.getInstance().onFailListenerResult(9999, "method_exit", "功能不被支持");
        }
    }

    public void bindAccount() {
        if (GSUser.getInstance().isSupport("bindUser")) {
            GSUser.getInstance().bindUser();
        } else {
            FENLETIX.getInstance().onFailListenerResult(9999, "method_bind", "功能不被支持");
        }
    }
    public void switchAccount() {
        if (GSUser.getInstance().isSupport("switchUser")) {
            GSUser.getInstance().switchUser();
        } else {
            // Without switch support this falls back to a plain logout instead of a failure
            // callback.
            GSUser.getInstance().logout();
        }
    }

    public void openUserCenter(){
        if (GSUser.getInstance().isSupport("openAccountCenter")) {
            GSUser.getInstance().openAccountCenter();
        } else {
            FENLETIX.getInstance().onFailListenerResult(9999, "openUserCenter", "功能不被支持");
        }
    }

    // 打开用户中心
    public void openUserCenter(Map<String, String> params) {
        if (GSUser.getInstance().isSupport("openAccountCenter")) {
            // Support is checked before the map, so a null map still gets the 9999 failure when
            // the feature is missing. Otherwise, null opens the default center and a non-null map
            // is passed on as a JSON string.
            if(params != null){
                GSUser.getInstance().openAccountCenter(JSON.toJSONString(params));
            }else{
                GSUser.getInstance().openAccountCenter();
            }
        } else {
            FENLETIX.getInstance().onFailListenerResult(9999, "openUserCenter", "功能不被支持");
        }
    }

    public void openDeleteAccount(){
        if (GSUser.getInstance().isSupport("openDeleteAccount")) {
            // The literal "openDeleteAccount" is passed as the argument, so the account center
            // receives that string rather than JSON parameters.
            GSUser.getInstance().openAccountCenter("openDeleteAccount");
        } else {
            FENLETIX.getInstance().onFailListenerResult(9999, "openDeleteAccount", "功能不被支持");
        }
    }

    public void genCitationCode(Map<String, String> params){
        if (GSUser.getInstance().isSupport("genCitationCode")){
            // Two failure codes separate the cases: 42 when the feature exists but the map or its
            // password key is missing, and 9999 when the feature is unsupported. A present key
            // with a null value still goes through.
            if (params != null && params.containsKey("password")){
                String password = params.get("password");
                GSUser.getInstance().genCitationCode(password);
            }else {
                FENLETIX.getInstance().onFailListenerResult(42, "method_peramble_code", "引继码密码参数有误");
            }
        }else {
            FENLETIX.getInstance().onFailListenerResult(9999, "method_peramble_code", "功能不被支持");
        }
    }


    public void levelUp(Map<String, String> params) {
        // Starts from a new RoleParams so no field from an earlier report carries over; data type
        // 4 marks a level-up report.
        this.roleParams = new RoleParams();
        this.roleParams.setDataType(4);// *完成角色升级数据提交
        if (params.containsKey("serverId")) {
            // serverId and createTime must be numeric strings. Long.parseLong throws
            // NumberFormatException on anything else, and the exception leaves the method before
            // any upload. A missing key simply leaves the field at its default.
            this.roleParams.setServerID(Long.parseLong(params.get("serverId")));
        }
        if (params.containsKey("serverName")) {
            this.roleParams.setServerName(params.get("serverName"));
        }
        if (params.containsKey("roleId")) {
            this.roleParams.setRoleID(params.get("roleId"));
        }
        if (params.containsKey("roleName")) {
            this.roleParams.setRoleName(params.get("roleName"));
        }
        if (params.containsKey("roleLevel")) {
            this.roleParams.setRoleLevel(params.get("roleLevel"));
        }
        if (params.containsKey("createTime")) {
            this.roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));
        }
        // The fields from here on are not taken from the caller and get fixed placeholder values.
        // The level-up time is the current wall-clock time in milliseconds.
        this.roleParams.setMoneyNum(0);
        this.roleParams.setPartyID("9999");
        this.roleParams.setPartyMasterID("9999");
        this.roleParams.setPartyMasterName("SDKMasterName");
        this.roleParams.setPartyName("SDKPartyName");
        this.roleParams.setPower("0");
        this.roleParams.setProfessionID("9999");
        this.roleParams.setVip("1");
        this.roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        this.roleParams.setRoleGender(0);
        this.roleParams.setProfessionName("SDKProfessionName");
        // 联运上报
        GSUser.getInstance().uploadRole(this.roleParams);
        // Analytics gets the level string stored above: whatever the caller passed, or the
        // RoleParams default when roleLevel was absent.
        GSAnalytics.getInstance().levelUp(this.roleParams.getRoleLevel());
    }

    public void createRole(Map<String, String> params) {
        // Same field mapping as levelUp, but with data type 2 and a creation event for analytics.
        this.roleParams = new RoleParams();
        this.roleParams.setDataType(2);// *完成角色创建数据提交
        if (params.containsKey("serverId")) {
            this.roleParams.setServerID(Long.parseLong(params.get("serverId")));
        }
        if (params.containsKey("serverName")) {
            this.roleParams.setServerName(params.get("serverName"));
        }
        if (params.containsKey("roleId")) {
            this.roleParams.setRoleID(params.get("roleId"));
        }
        if (params.containsKey("roleName")) {
            this.roleParams.setRoleName(params.get("roleName"));
        }
        if (params.containsKey("roleLevel")) {
            this.roleParams.setRoleLevel(params.get("roleLevel"));
        }
        if (params.containsKey("createTime")) {
            this.roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));
        }
        this.roleParams.setMoneyNum(0);
        this.roleParams.setPartyID("9999");
        this.roleParams.setPartyMasterID("9999");
        this.roleParams.setPartyMasterName("SDKMasterName");
        this.roleParams.setPartyName("SDKPartyName");
        this.roleParams.setPower("0");
        this.roleParams.setProfessionID("9999");
        this.roleParams.setVip("1");
        this.roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        this.roleParams.setRoleGender(0);
        this.roleParams.setProfessionName("SDKProfessionName");
        // 联运上报
        GSUser.getInstance().uploadRole(this.roleParams);
        GSAnalytics.getInstance().create();
    }

    public void enterGame(Map<String, String> params) {
        this.roleParams = new RoleParams();
        // Data type 3 is the same value updateRole uses. This method differs only in also sending
        // an enterGame analytics event with an empty attribute map.
        this.roleParams.setDataType(3);// *完成角色进入游戏数据提交
        if (params.containsKey("serverId")) {
            this.roleParams.setServerID(Long.parseLong(params.get("serverId")));
        }
        if (params.containsKey("serverName")) {
            this.roleParams.setServerName(params.get("serverName"));
        }
        if (params.containsKey("roleId")) {
            this.roleParams.setRoleID(params.get("roleId"));
        }
        if (params.containsKey("roleName")) {
            this.roleParams.setRoleName(params.get("roleName"));
        }
        if (params.containsKey("roleLevel")) {
            this.roleParams.setRoleLevel(params.get("roleLevel"));
        }
        if (params.containsKey("createTime")) {
            this.roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));
        }
        this.roleParams.setMoneyNum(0);
        this.roleParams.setPartyID("9999");
        this.roleParams.setPartyMasterID("9999");
        this.roleParams.setPartyMasterName("SDKMasterName");
        this.roleParams.setPartyName("SDKPartyName");
        this.roleParams.setPower("0");
        this.roleParams.setProfessionID("9999");
        this.roleParams.setVip("1");
        this.roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        this.roleParams.setRoleGender(0);
        this.roleParams.setProfessionName("SDKProfessionName");
        // 联运上报
        GSUser.getInstance().uploadRole(this.roleParams);
        GSAnalytics.getInstance().event("enterGame", new HashMap<String, String>());
    }

    /**
     * 支付接口
     */
    public void pay(Map<String, String> params) {
        // A second call while GSPay reports a payment in progress is ignored with only a log line,
        // so the caller gets no callback for it.
        if(GSPay.getInstance().isPaying()){
            LogUtils.d("重复触发支付事件，不做处理");
            return;
        }
        // The dialog notice (code 20000) and the wait state both happen before the price is
        // validated.
        FENLETIX.getInstance().onSuccessListenerResult(20000, "show_dialog", params);
        GSPay.getInstance().startWaitting();
        // Role data for the order comes from GSUser, not from the last map passed to this class.
        // It may be null, in which case the order carries no server or role fields.
        this.roleParams = GSUser.getInstance().getRoleParams();
        LogUtils.d("角色参数：" + this.roleParams);
        // * 构造PayParams对象
        PayParams payParams = new PayParams();
        // * 商品价格
        if (params.containsKey("price")) {
            String price = params.get("price");
            LogUtils.d("当前支付的价格：" + price);
            if (price != null && !price.isEmpty()) {
                try {
                    // Currency unit "0" treats the price as a decimal amount scaled by 100 with
                    // rounding: "6.99" becomes 699 and "0.015" becomes 2. Any other unit, or no
                    // unit, needs an integer string such as "699". A missing or empty price leaves
                    // the PayParams default.
                    if (params.containsKey("currencyUnit")) {
                        payParams.setCurrencyUnit(params.get("currencyUnit"));
                        if(Objects.equals(params.get("currencyUnit"), "0")){
                            payParams.setPrice(Math.round(Float.parseFloat(price) * 100));
                        }else if(Objects.equals(params.get("currencyUnit"), "1")){
                            payParams.setPrice(Integer.parseInt(price));
                        }else{
                            payParams.setPrice(Integer.parseInt(price));
                        }
                    }else{
                        payParams.setPrice(Integer.parseInt(price));
                    }
                } catch (Throwable e) {
                    FENLETIX.getInstance().onFailListenerResult(3, "method_pay", "价格参数格式不正确: " + price);
                    return;
                }
            }
        }
        if (params.containsKey("productId")) {
            payParams.setProductId(params.get("productId"));
        }
        if (params.containsKey("productName")) {
            payParams.setProductName(params.get("productName"));
        }
        if (params.containsKey("productDesc")) {
            payParams.setProductDesc(params.get("productDesc"));
        }
        if (params.containsKey("extension")) {
            payParams.setExtension(params.get("extension"));
        }
        if(params.containsKey("currencyCode")){
            payParams.setCurrencyCode(params.get("currencyCode"));
        }else{
            // Currency defaults to "CNY" when the caller gives none.
            payParams.setCurrencyCode("CNY");
        }
        if(params.containsKey("notifyUrl")){
            payParams.setPayNotifyUrl(params.get("notifyUrl"));
        }
        // The ratio is always 100, whatever the caller's map holds.
        payParams.setRatio(100);
        // *完成角色相关信息提交
        if(this.roleParams != null){
            payParams.setServerName(this.roleParams.getServerName());
            payParams.setServerId(String.valueOf(this.roleParams.getServerID()));
            payParams.setRoleName(this.roleParams.getRoleName());
            payParams.setRoleId(this.roleParams.getRoleID());
            try{
                // The role level is stored as a string. A non-numeric value such as "abc" becomes
                // level 1 instead of failing the payment.
                payParams.setRoleLevel(Integer.parseInt(this.roleParams.getRoleLevel()));
            }catch (Exception e){
                payParams.setRoleLevel(1);
            }
        }

        LogUtils.d("支付参数："+JSON.toJSONString(payParams));

        GSPay.getInstance().pay(payParams);
    }

    public void updateRole(Map<String, String> params) {
        this.roleParams = new RoleParams();
        // Builds the same snapshot as enterGame, data type 3 included, and uploads it without any
        // analytics event.
        this.roleParams.setDataType(3);
        if (params.containsKey("serverId")) {
            this.roleParams.setServerID(Long.parseLong(params.get("serverId")));
        }
        if (params.containsKey("serverName")) {
            this.roleParams.setServerName(params.get("serverName"));
        }
        if (params.containsKey("roleId")) {
            this.roleParams.setRoleID(params.get("roleId"));
        }
        if (params.containsKey("roleName")) {
            this.roleParams.setRoleName(params.get("roleName"));
        }
        if (params.containsKey("roleLevel")) {
            this.roleParams.setRoleLevel(params.get("roleLevel"));
        }
        if (params.containsKey("createTime")) {
            this.roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));
        }
        this.roleParams.setMoneyNum(0);
        this.roleParams.setPartyID("9999");
        this.roleParams.setPartyMasterID("9999");
        this.roleParams.setPartyMasterName("SDKMasterName");
        this.roleParams.setPartyName("SDKPartyName");
        this.roleParams.setPower("0");
        this.roleParams.setProfessionID("9999");
        this.roleParams.setVip("1");
        this.roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        this.roleParams.setRoleGender(0);
        this.roleParams.setProfessionName("SDKProfessionName");
        // 联运上报
        GSUser.getInstance().uploadRole(this.roleParams);
    }


    public void queryProductDetails(Map<String, String> params){
        if (GSPay.getInstance().isSupport("querySkuDetails")) {
            // "products" is a JSON array of product id strings parsed with Gson, for example
            // ["a","b"], and each id is logged in 【】 brackets on its own line. Support is checked
            // on GSPay, while the query itself goes through GSSpecialPay.
            List<String> skuList = GsonUtils.fromJson(params.get("products"), List.class);
            StringBuilder str = new StringBuilder();
            str.append("查询商品列表：").append("\n");
            for (String sku : skuList) {
                str.append("【").append(sku).append("】").append("\n");
            }
            LogUtils.d(str.toString());
            GSSpecialPay.getInstance().querySkuDetails(skuList);
        }else{
            FENLETIX.getInstance().onFailListenerResult(9999, "method_query_product_details", "功能不被支持");
        }
    }

    /**
     * 一些特殊的方法
     */

    public void getAccountInfo(Map<String, String> params) {
        try {
            // The implementation is found by class name and instantiated reflectively, then
            // installed as the special interface just before the "platform:accountInfo" call, so
            // that call uses this fresh instance. Any exception raised here is caught and only
            // printed.
            ReflectUtils reflectUtils = ReflectUtils.reflect("com.fenletix.pbsdk.GSPbSpecial").newInstance();
            LogUtils.d("GSWrapperPlatform: reflectUtils: " + reflectUtils);
            if (reflectUtils != null) {
                ISpecialInterface specialInterface = (ISpecialInterface) reflectUtils.get();
                GSSpecialInterface.getInstance().setSpecialInterface(specialInterface);
                GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(), "platform:accountInfo", FENLETIX.getInstance().getDevelopParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasEvaluateEnable(){
        // Delegates to GSEvaluate's support flag.
        return GSEvaluate.getInstance().isSupport();
    }

    public void showEvaluate(HashMap<String, String> params) {
        GSEvaluate.getInstance().showEvaluate();
    }

    public void showEvaluate() {
        GSEvaluate.getInstance().showEvaluate();
    }

    public void getAccountInfo() {
        // The no-argument form passes an empty map.
        getAccountInfo(new HashMap<>());
    }

    // 重启App
    public void restartApp() {
        // The toast is shown before the delay so it stays visible while the restart waits.
        Toast.makeText(FENLETIX.getInstance().getContext(), "重启中...", Toast.LENGTH_SHORT).show();
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, normally the main thread. The runnable fires after 500 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //启动主界面
                Intent intent = GSActivityUtils.getTopActivity().getPackageManager().getLaunchIntentForPackage(GSActivityUtils.getTopActivity().getPackageName());

                // The activity start is requested with CLEAR_TOP before System.exit(0) ends the
                // current process.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GSActivityUtils.getTopActivity().startActivity(intent);
                //关闭自己
                System.exit(0);
            }
        }, 500);
    }
}

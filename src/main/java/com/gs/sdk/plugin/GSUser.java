/*
 * Routes the game's user-account calls to a single IUser implementation that init gets from
 * PluginFactory with code 1, or to SimpleDefaultUser when none can be built. Most entry points
 * first call GSPluginActivateUtils.activate with that code and label. They then forward to the
 * plugin only if it is set, so calls made before init are logged and dropped. Both login variants
 * also send a channel event before delegating. uploadRole keeps the last role in memory and in
 * shared preferences, and getRoleParams reads it back.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.impl.SimpleDefaultUser;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.plugin.api.IUser;
import com.gs.sdk.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.sp.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class GSUser {
    /**
     * Created lazily in getInstance and shared by all callers.
     */
    private static GSUser instance;
    /**
     * Null until init runs; after init it is never null because of the SimpleDefaultUser fallback.
     */
    private IUser userPlugin;
    /**
     * Last role given to uploadRole; null until the first upload.
     */
    private RoleParams roleParams;

    public static GSUser getInstance() {
        if (instance == null) {
            instance = new GSUser();
        }
        return instance;
    }

    public void init() {
        // initPlugin first tries the class registered for this code in the common factory, then
        // the first class name listed for it in sdk_plugins.xml; null means both failed.
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
        if (userPlugin == null) {
            LogUtils.d("用户功能没有实现，请检查【SDK平台】配置");
            userPlugin = new SimpleDefaultUser();
        }
    }

    /**
     * Returns false before init instead of throwing; otherwise the plugin decides by method name,
     * as switchUser does with "switchUser".
     */
    public boolean isSupport(String method) {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(method);
    }

    public void login() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        // The login call event is sent before the plugin check, so it is reported even when no
        // plugin is set.
        actionEvent("");
        if (isPluginInited()) {
            userPlugin.login();
        }
    }

    public void authSuccess() {
        if (isPluginInited()) {
            userPlugin.authSuccess();
        }
    }

    public void login(String username) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        actionEvent(username);
        if (isPluginInited()) {
            userPlugin.login(username);
        }
    }

    public void genCitationCode(String cde) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()) {
            userPlugin.genCitationCode(cde);
        }
    }

    public void switchUser() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()) {
            // Plugins that do not report switchUser support get a logout instead.
            if (isSupport("switchUser")){
                userPlugin.switchUser();
            } else {
                userPlugin.logout();
            }
        }
    }

    public void bindUser() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()) {
            userPlugin.bindUser();
        }
    }

    public void openAccountCenter() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()){
            userPlugin.openAccountCenter();
        }
    }

    public void openAccountCenter(String action) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()){
            // Matching is by substring and in this order, so "switch_bind" calls bindUser; only
            // actions with neither word reach openAccountCenter(action); action must not be null.
            if (action.contains("bind")) {
                userPlugin.bindUser();
            } else if (action.contains("switch")){
                userPlugin.switchUser();
            } else {
                userPlugin.openAccountCenter(action);
            }
        }
    }


    public void logout() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()) {
            userPlugin.logout();
        }
    }

    public void uploadRole(RoleParams params) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()) {
            userPlugin.uploadRole(params);
        }
        // The role is stored even when the plugin is not set; params must not be null because its
        // server id and name are read.
        setRoleParams(params);
    }


    /**
     * 实名认证
     */
    public void realNameRegister(){
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()) {
            userPlugin.realNameRegister();
        }
    }

    /**
     * SDK 防沉迷查询接口
     */
    public void queryAntiAddiction(){
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
    }

    /**
     * SDK 延迟初始化 接口
     */
    public void delayInitSDK(){
        // Unlike most entry points, delayInitSDK and exit do not call activate first.
        if(isPluginInited()){
            userPlugin.delayInitSDK();
        }
    }

    /**
     * 退出
     */
    public void exit(){
        if (isPluginInited()) {
            userPlugin.exit();
        }
    }


    /**
     * Guards only against a missing plugin and logs an error so that dropped calls are visible.
     */
    private boolean isPluginInited() {
        if (userPlugin == null) {
            LogUtils.e("The user plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    public void setChannelVersion(String channelVersion) {
        // Written into the shared develop params map, not passed to the plugin.
        FENLETIX.getInstance().getDevelopParams().put("channel_version", channelVersion);
    }

    public void setChannelName(String channelName) {
        FENLETIX.getInstance().getDevelopParams().put("channel_name", channelName);
    }

    public RoleParams getRoleParams() {
        // Before any upload, each call returns a new empty RoleParams, so changes made to it are
        // not kept.
        if (roleParams == null) {
            return new RoleParams();
        }
        return roleParams;
    }

    private void setRoleParams(RoleParams params) {
        this.roleParams = params;
        // Saved with commit in the "airisdk_shared" file; the server id is stored as text, so id
        // 12 becomes "12".
        SpUtils.getInstance().saveStringWithCommit(FENLETIX.getInstance().getApp().getApplicationContext(), "airisdk_shared", "srv_id", String.valueOf(params.getServerID()));
        SpUtils.getInstance().saveStringWithCommit(FENLETIX.getInstance().getApp().getApplicationContext(), "airisdk_shared", "name", params.getServerName());
    }

    private void actionEvent(String message) {
        Map<String, Object> params = new HashMap<>();
        // Builds a login call event with status "0" and an empty code, msg and data response.
        // fastjson converts it to a JSON object, and it is sent under category "account".
        params.put("$event_status", "0");

        Map<String, Object> eventResponseMap = new HashMap<>();
        eventResponseMap.put("code", "");
        eventResponseMap.put("msg", "");
        eventResponseMap.put("data", new HashMap<>());
        params.put("$event_resp", JSON.toJSON(eventResponseMap));
        GSAction.getInstance().channelEvent("account", "event_login_gsapi_call", params);
    }

}

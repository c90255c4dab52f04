/*
 * Forwards user-behavior events from a lazily created singleton to one IAction plugin, which init
 * obtains from PluginFactory with id 11. Every event method first calls
 * GSPluginActivateUtils.activate with that same id and a label. It then hands its arguments
 * unchanged to the plugin. If init has not run, or the factory gave null, the activate call still
 * happens but the event is dropped without any log.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.ActionParams;
import com.gs.sdk.plugin.api.IAction;

import java.util.Map;

public class GSAction {
    /**
     * Created on the first getInstance call and shared by every caller afterwards; there is no
     * locking around the null check.
     */
    private static GSAction instance;
    /**
     * Null until init runs, and stays null if the factory returns nothing; isPluginInited tests
     * only this field.
     */
    private IAction actionPlugin;

    public static GSAction getInstance() {
        if (instance == null) {
            instance = new GSAction();
        }

        return instance;
    }

    /**
     * Calling init again replaces the plugin with whatever the factory returns for id 11 at that
     * moment.
     */
    public void init() {
        actionPlugin = (IAction) PluginFactory.getInstance().initPlugin(11);
    }

    public void register(boolean result, ActionParams.User user) {
        // activate is called before the null check, so it runs even when the event is then
        // dropped.
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.register(result, user);
    }

    public void login(boolean result, ActionParams.User user) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.login(result, user);
    }

    public void createRole(boolean result, ActionParams.Role role) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.createRole(result, role);
    }

    public void enterGame(boolean result, ActionParams.Role role) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.enterGame(result, role);
    }

    public void levelUp(boolean result, ActionParams.Role role) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.levelUp(result, role);
    }

    /**
     * 购买
     *
     * @param role    角色
     * @param product 商品信息
     */
    public void purchase(boolean result, ActionParams.Role role, ActionParams.Product product) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.purchase(result, role, product);
    }

    /**
     * 购买
     *
     * @param role   角色
     */
    public void buy(boolean result, ActionParams.Role role, ActionParams.Buy buy) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.buy(result, role, buy);
    }

    /**
     * 任务
     *
     * @param role   角色
     * @param task   任务
     */
    public void task(boolean result, ActionParams.Role role, ActionParams.Task task) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.task(result, role, task);
    }

    /**
     * 自定义事件
     *
     * @param baseParams 基础参数
     */
    public void eventCustomer(boolean result, ActionParams baseParams) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.eventCustomer(result, baseParams);
    }

    /**
     * Unlike the other events, this one takes raw values rather than ActionParams objects and
     * passes all four through as they are.
     */
    public void eventCrash(int code, String msg, String sceneName, String sceneId) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.eventCrash(code, msg, sceneName, sceneId);
    }

    public void channelEvent(String channelName, String channelEventTag, Map<String, Object> other) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) actionPlugin.channelEvent(channelName, channelEventTag, other);
    }

    /**
     * This is the only forwarding method that does not call activate first.
     */
    public void delayInitSDK() {
        if (isPluginInited()) actionPlugin.delayInitSDK();
    }

    /**
     * Returns true exactly when actionPlugin is non-null; unlike the checks in GSAds and
     * GSAgreement, it logs nothing.
     */
    private boolean isPluginInited() {
        if (actionPlugin == null) {
            return false;
        }
        return true;
    }
}

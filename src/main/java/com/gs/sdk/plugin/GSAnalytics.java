/*
 * Forwards SDK lifecycle and tracking calls to every loaded analytics plugin. init fills a map
 * from PluginFactory for plugin type 5. Each public method walks that map, casts each value to
 * IAnalytics, and forwards the call when the value is non-null. Most dispatchers first call
 * GSPluginActivateUtils.activate for type 5, but requestEvent, delayInitSDK and isSupport do not.
 * Custom and payment events also pass hasNotControler, and overloads with an extra string fall
 * back to the shorter form when that string is null or empty.
 */
package com.gs.sdk.plugin;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IAnalytics;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.core.util.gson.GsonUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 数据统计
 */
public class GSAnalytics {
    /**
     * Created lazily on the first getInstance call; every later call returns that same object.
     */
    private static GSAnalytics instance;
    /**
     * Maps each plugin key to its plugin object and starts empty, so any dispatch before init
     * reaches no plugin; values are cast to IAnalytics on every dispatch and null values are
     * skipped.
     */
    private Map<String, Object> analyticsPlugins = new HashMap<>(1);
    /**
     * Holds whichever plugin the most recent loop visited; every dispatch reassigns it before use,
     * so its value carries no meaning between calls.
     */
    private IAnalytics analytics;

    public static GSAnalytics getInstance() {
        if (instance == null) {
            instance = new GSAnalytics();
        }
        return instance;
    }

    /**
     * Replaces the map instead of merging into it, so a second call keeps only what PluginFactory
     * returns for type 5 at that time.
     */
    public void init() {
        this.analyticsPlugins = PluginFactory.getInstance().initPlugins(5);
    }


    /**
     * 分发 requestEvent 到各统计插件
     */
    public void requestEvent() {
        // No activation call and no strategy check here, so every non-null plugin receives the
        // request.
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.requestEvent();
            }
        }
    }

    /**
     * 打点上报
     *
     * @param eventID 事件ID
     * @param params  参数集合
     */
    public void event(String eventID, Map<String, String> params) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // eventID must be non-null because equals is called on it directly; only these two IDs
        // have their params written to the log, and any other ID logs just its name.
        if (eventID.equals("PreGameInvite")) {
            LogUtils.d("开始分发事件：\n【新手引导】：【" + eventID + "】【" + params + "】");
        } else if (eventID.equals("preEvent")) {
            LogUtils.d("开始分发事件：\n【前置事件】：【" + eventID + "】【" + params + "】");
        } else {
            LogUtils.d("开始分发事件：\n【" + eventID + "】");
        }
        Set<String> keys = this.analyticsPlugins.keySet();
        // The params map is serialised to JSON once per receiving plugin; when the stored strategy
        // type is "2", only plugins whose toString contains SupremeAnalytics get the event.
        for (Object i : keys) {
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics) && hasNotControler(this.analytics)) {
                this.analytics.event(eventID, GsonUtils.toJson(params));
            }
        }
    }

    /**
     * 登录事件
     */
    public void login() {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            // The log line is written for every key, even when the value behind it is null and the
            // plugin is then skipped.
            LogUtils.i("开始分发事件：【登录事件】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.login();
            }
        }
    }

    //event action
    public class DefaultEvent {
        public final static String LOGIN = "game_login";
        public final static String ENTERGAME = "enterGame";
        public final static String CREATE = "game_create_role";
        public final static String LEVEL = "game_role_level_up";
        public final static String PAY_START = "game_pay_start";
        public final static String PAY_COMPLETE = "game_pay_complete";
        public final static String PAY_FAILED = "game_pay_failed";
        public final static String EXIT = "game_exit";
        public final static String LOGOUT = "game_logout";
    }

    /**
     * Decides whether a plugin may receive custom and payment events. A plugin whose toString
     * contains SupremeAnalytics always passes. For any other plugin, the strategy type is read
     * through SpUtils on each call, defaulting to "1", and the plugin passes unless the value is
     * "2". Example: with "2" stored and plugins A and SupremeAnalytics loaded, payStart reaches
     * only SupremeAnalytics. Callers test isPluginInited first, so the argument is non-null here.
     */
    private boolean hasNotControler(IAnalytics analytics) {
        if (analytics != null && analytics.toString().contains("SupremeAnalytics")) {
            return true;
        }
        String sp_st = SpUtils.getInstance().getString(FENLETIX.getInstance().getContext(), "StatisticalAnalyticsContral_Name", "StatisticalAnalyticsContral_Strategy_Type", "1");
        LogUtils.i("strategy_type: " + sp_st);
        return !"2".equals(sp_st);
    }

    /**
     * 登录事件
     *
     * @param params 为空时按无参登录事件分发
     */
    public void login(String params) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // Null or empty params delegate to login(), which calls activate again, so this path
        // activates twice.
        if (TextUtils.isEmpty(params)) {
            this.login();
        } else {
            Set<String> keys = this.analyticsPlugins.keySet();
            for (Object i : keys) {
                LogUtils.i("开始分发事件：【登录事件】，分发的实现类：【" + i + "】");
                this.analytics = (IAnalytics) analyticsPlugins.get(i);
                if (isPluginInited(this.analytics)) {
                    this.analytics.login(params);
                }
            }
        }
    }

    /**
     * 注销事件
     */
    public void logout() {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【注销账户】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.logout();
            }
        }
    }

    /**
     * 注销事件
     */
    public void logout(String params) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // Same fallback as login(String): null or empty params route to logout(), repeating the
        // activation call.
        if (TextUtils.isEmpty(params)) {
            this.logout();
        } else {
            Set<String> keys = this.analyticsPlugins.keySet();
            for (Object i : keys) {
                LogUtils.i("开始分发事件：【注销账户】，分发的实现类：【" + i + "】");
                this.analytics = (IAnalytics) analyticsPlugins.get(i);
                if (isPluginInited(this.analytics)) {
                    this.analytics.logout(params);
                }
            }
        }
    }

    /**
     * 退出游戏事件
     */
    public void exitGame() {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【退出游戏】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.exitGame();
            }
        }
    }

    /**
     * 创建角色事件
     */
    public void create() {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【创建角色】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.create();
            }
        }
    }

    /**
     * 创建角色事件
     */
    public void create(String params) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // Null or empty params route to create(), so plugins only ever receive non-empty params
        // through create(String).
        if (TextUtils.isEmpty(params)) {
            this.create();
        } else {
            Set<String> keys = this.analyticsPlugins.keySet();
            for (Object i : keys) {
                LogUtils.i("开始分发事件：【创建角色】，分发的实现类：【" + i + "】");
                this.analytics = (IAnalytics) analyticsPlugins.get(i);
                if (isPluginInited(this.analytics)) {
                    this.analytics.create(params);
                }
            }
        }
    }

    /**
     * 游戏账号升级事件
     *
     * @param level 等级
     */
    public void levelUp(String level) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【等级提升】，等级：【" + level + "】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.levelUp(level);
            }
        }
    }

    /**
     * 游戏账号升级事件
     *
     * @param level  等级
     * @param params 为空时按无参升级事件分发
     */
    public void levelUp(String level, String params) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // level is passed on unchanged; only params decides which plugin overload runs.
        if (TextUtils.isEmpty(params)) {
            this.levelUp(level);
        } else {
            Set<String> keys = this.analyticsPlugins.keySet();
            for (Object i : keys) {
                LogUtils.i("开始分发事件：【等级提升】，等级：【" + level + "】，分发的实现类：【" + i + "】");
                this.analytics = (IAnalytics) analyticsPlugins.get(i);
                if (isPluginInited(this.analytics)) {
                    this.analytics.levelUp(level, params);
                }
            }
        }

    }

    /**
     * 支付开始事件
     */
    public void payStart(String param1, String param2, String param3, String param4) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【支付开始】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            // Payment events are gated like event, and the strategy value is read again for each
            // plugin visited, so one payStart call may read it several times.
            if (isPluginInited(this.analytics) && hasNotControler(this.analytics)) {
                this.analytics.payStart(param1, param2, param3, param4);
            }
        }
    }

    /**
     * 支付开始事件
     *
     * @param param5 为空时按四参数版本分发
     */
    public void payStart(String param1, String param2, String param3, String param4, String param5) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // Only param5 selects the overload; a null or empty param5 is dropped and the
        // four-argument path runs, repeating the activation and strategy checks.
        if (TextUtils.isEmpty(param5)) {
            this.payStart(param1, param2, param3, param4);
        } else {
            Set<String> keys = this.analyticsPlugins.keySet();
            for (Object i : keys) {
                LogUtils.i("开始分发事件：【支付开始】，分发的实现类：【" + i + "】");
                this.analytics = (IAnalytics) analyticsPlugins.get(i);
                if (isPluginInited(this.analytics) && hasNotControler(this.analytics)) {
                    this.analytics.payStart(param1, param2, param3, param4, param5);
                }
            }
        }
    }

    /**
     * 支付失败事件
     */
    public void payFailed(String param1, String param2, String param3, String param4) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【支付失败】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            // Same gate as payStart: with strategy type "2" stored, only SupremeAnalytics plugins
            // hear of the failure.
            if (isPluginInited(this.analytics) && hasNotControler(this.analytics)) {
                this.analytics.payFailed(param1, param2, param3, param4);
            }
        }
    }

    /**
     * 支付失败事件
     *
     * @param param5 为空时按四参数版本分发
     */
    public void payFailed(String param1, String param2, String param3, String param4, String param5) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // A null or empty param5 falls back to the four-argument payFailed.
        if (TextUtils.isEmpty(param5)) {
            this.payFailed(param1, param2, param3, param4);
        } else {
            Set<String> keys = this.analyticsPlugins.keySet();
            for (Object i : keys) {
                LogUtils.i("开始分发事件：【支付失败】，分发的实现类：【" + i + "】");
                this.analytics = (IAnalytics) analyticsPlugins.get(i);
                if (isPluginInited(this.analytics) && hasNotControler(this.analytics)) {
                    this.analytics.payFailed(param1, param2, param3, param4, param5);
                }
            }
        }
    }

    /**
     * 支付成功事件
     */
    public void payComplete(String param1, String param2, String param3, String param4) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【支付事件】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            // Same gate as payStart; the log tag here reads as a generic payment event, not
            // completion.
            if (isPluginInited(this.analytics) && hasNotControler(this.analytics)) {
                this.analytics.payComplete(param1, param2, param3, param4);
            }
        }
    }

    /**
     * 支付成功事件
     *
     * @param param5 为空时按四参数版本分发
     */
    public void payComplete(String param1, String param2, String param3, String param4, String param5) {
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        // A null or empty param5 falls back to the four-argument payComplete.
        if (TextUtils.isEmpty(param5)) {
            this.payComplete(param1, param2, param3, param4);
        } else {
            Set<String> keys = this.analyticsPlugins.keySet();
            for (Object i : keys) {
                LogUtils.i("开始分发事件：【支付事件】，分发的实现类：【" + i + "】");
                this.analytics = (IAnalytics) analyticsPlugins.get(i);
                if (isPluginInited(this.analytics) && hasNotControler(this.analytics)) {
                    this.analytics.payComplete(param1, param2, param3, param4, param5);
                }
            }
        }
    }


    /**
     * Forwards without activation or strategy check, and relies on init having filled the map
     * beforehand; otherwise no plugin is notified.
     */
    public void delayInitSDK() {
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("延迟初始化触发，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.delayInitSDK();
            }
        }
    }

    /**
     * 前置事件
     */
    public void preEvent(String isActivate) {
        // isActivate is forwarded as given to each non-null plugin with no strategy check, so
        // strategy type "2" does not mute it.
        GSPluginActivateUtils.getInstance().activate(5, "游戏数据组件");
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            LogUtils.i("开始分发事件：【前置事件】【" + isActivate + "】，分发的实现类：【" + i + "】");
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                this.analytics.preEvent(isActivate);
            }
        }
    }

    /**
     *
     * @param name methodName
     * @return 第一个已加载的统计插件是否支持该方法
     */
    public boolean isSupport(String name) {
        // Answers from the first non-null plugin met in HashMap iteration order, which is
        // unspecified, so with several plugins the result depends on which one is visited first;
        // an empty map or only null values gives false.
        Set<String> keys = this.analyticsPlugins.keySet();
        for (Object i : keys) {
            this.analytics = (IAnalytics) analyticsPlugins.get(i);
            if (isPluginInited(this.analytics)) {
                return analytics.isSupportMethod(name);
            }
        }
        return false;
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect every later dispatch.
     */
    public Map<String, Object> getAnalyticsPlugins() {
        return analyticsPlugins;
    }

    /**
     * A plugin counts as ready as soon as the map holds a non-null object for it.
     */
    private boolean isPluginInited(IAnalytics analytics) {
        return analytics != null;
    }
}

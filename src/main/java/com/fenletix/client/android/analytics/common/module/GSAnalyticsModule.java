/*
 * Builds flat string maps of analytics event fields and logs environment state. Each builder
 * starts from an inherited base, start or common map, stamps "$event_id" (a fixed number or one
 * the caller gives), and most add "$start_time" plus user and role fields read from the UserModule
 * and RoleModule singletons. Those values come from whatever setUserInfo and setRoleInfo last
 * stored, so builders called earlier get blank or default values. init logs the environment
 * snapshot, and refresh reloads it asynchronously and replaces coreMap once it succeeds.
 */
package com.fenletix.client.android.analytics.common.module;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.callback.RefreshCallback;
import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 通用基础数据事件
 */
public class GSAnalyticsModule extends BaseModule
{
    /**
     * Returns the one shared instance, which the holder class creates on first use; JVM class
     * initialization makes that creation happen once, even across threads.
     */
    public static GSAnalyticsModule getInstance()
    {
        return GSAnalyticsModuleHolder.GSAnalyticsModule;
    }

    /**
     * 供sdk初始化调用，发送初始化日志。
     */
    public void init()
    {
        // Only logs the full environment snapshot as JSON text and changes no state, so calling it
        // again just logs again.
        GSAnalyticsLogger.logAll("魔方SDK初始化成功，初始化参数：" + EnvPool.getInstance().getAllEnvInfo().toJSONString());
    }

    //以下方法供其他模块获取通用字段调用

    public Map<String, String> getInitInfo()
    {
        // Event 100 adds only the id to the inherited start map and carries no user or role
        // fields, so it needs nothing set beforehand.
        Map<String, String> initInfo = getStartInfo();
        initInfo.put("$event_id", String.valueOf(100));
        return initInfo;
    }

    public Map<String, String> getBaseCommponInfo(String event_id, String event_name)
    {
        Map<String, String> baseCommponInfo = getBaseInfo();
        // String.valueOf passes a String through unchanged, but a null id or name is stored as the
        // text "null" rather than left out.
        baseCommponInfo.put("$event_id", String.valueOf(event_id));
        baseCommponInfo.put("$event_name", String.valueOf(event_name));
        return baseCommponInfo;
    }

    public Map<String, String> getSdkLoginInfo()
    {
        // Event 102 layers time and user fields over the common map; user ids are "" until
        // UserModule.setUserInfo stores them, and $user_type is read from manifest meta-data,
        // which can yield the text "null".
        Map<String, String> initInfo = getCommonInfo();
        initInfo.put("$event_id", String.valueOf(102));
        // Milliseconds since the epoch, read when the map is built, so the value marks build time
        // rather than send time.
        initInfo.put("$start_time", String.valueOf(System.currentTimeMillis()));
        initInfo.put("$user_id", String.valueOf(UserModule.getInstance().getUser_id()));
        initInfo.put("$platform_uid", String.valueOf(UserModule.getInstance().getPlatform_uid()));
        initInfo.put("$user_type", String.valueOf(UserModule.getInstance().getUser_type()));
        return initInfo;
    }

    public Map<String, String> getRoleLoginInfo(String event_id)
    {
        // Carries the same fields as getRoleLevelInfo but with a caller-chosen id; role getters
        // give "" (and "0" for $user_lev) until RoleModule.setRoleInfo stores values.
        Map<String, String> initInfo = getCommonInfo();
        initInfo.put("$event_id", String.valueOf(event_id));
        initInfo.put("$start_time", String.valueOf(System.currentTimeMillis()));
        initInfo.put("$user_id", String.valueOf(UserModule.getInstance().getUser_id()));
        initInfo.put("$platform_uid", String.valueOf(UserModule.getInstance().getPlatform_uid()));
        initInfo.put("$user_type", String.valueOf(UserModule.getInstance().getUser_type()));
        initInfo.put("$role_id", String.valueOf(RoleModule.getInstance().getRole_id()));
        initInfo.put("$user_lev", String.valueOf(RoleModule.getInstance().getUser_lev()));
        initInfo.put("$server_zone", String.valueOf(RoleModule.getInstance().getServer_zone()));
        initInfo.put("$server", String.valueOf(RoleModule.getInstance().getServer()));
        initInfo.put("$realserver", String.valueOf(RoleModule.getInstance().getRealserver()));
        return initInfo;
    }

    public Map<String, String> getRoleLevelInfo()
    {
        Map<String, String> initInfo = getCommonInfo();
        initInfo.put("$event_id", String.valueOf(105));
        initInfo.put("$start_time", String.valueOf(System.currentTimeMillis()));
        initInfo.put("$user_id", String.valueOf(UserModule.getInstance().getUser_id()));
        initInfo.put("$platform_uid", String.valueOf(UserModule.getInstance().getPlatform_uid()));
        initInfo.put("$user_type", String.valueOf(UserModule.getInstance().getUser_type()));
        initInfo.put("$role_id", String.valueOf(RoleModule.getInstance().getRole_id()));
        initInfo.put("$user_lev", String.valueOf(RoleModule.getInstance().getUser_lev()));
        initInfo.put("$server_zone", String.valueOf(RoleModule.getInstance().getServer_zone()));
        initInfo.put("$server", String.valueOf(RoleModule.getInstance().getServer()));
        initInfo.put("$realserver", String.valueOf(RoleModule.getInstance().getRealserver()));
        return initInfo;
    }

    public Map<String, String> getPreInfo()
    {
        // Event 107 starts from the base map, not the common one, and holds only id and time, with
        // no user or role fields.
        Map<String, String> events = getBaseInfo();
        events.put("$event_id", String.valueOf(107));
        events.put("$start_time", String.valueOf(System.currentTimeMillis()));
        return events;
    }

    public Map<String, String> getGuideforbeginners()
    {
        // Event 108 also starts from the base map but, unlike getPreInfo, adds the user and role
        // fields.
        Map<String, String> events = getBaseInfo();
        events.put("$event_id", String.valueOf(108));
        events.put("$start_time", String.valueOf(System.currentTimeMillis()));
        events.put("$user_id", String.valueOf(UserModule.getInstance().getUser_id()));
        events.put("$platform_uid", String.valueOf(UserModule.getInstance().getPlatform_uid()));
        events.put("$user_type", String.valueOf(UserModule.getInstance().getUser_type()));
        events.put("$role_id", String.valueOf(RoleModule.getInstance().getRole_id()));
        events.put("$user_lev", String.valueOf(RoleModule.getInstance().getUser_lev()));
        events.put("$server_zone", String.valueOf(RoleModule.getInstance().getServer_zone()));
        events.put("$server", String.valueOf(RoleModule.getInstance().getServer()));
        events.put("$realserver", String.valueOf(RoleModule.getInstance().getRealserver()));
        return events;
    }

    public Map<String, String> getPurchaseEvent()
    {
        Map<String, String> initInfo = getCommonInfo();
        initInfo.put("$event_id", String.valueOf(106));
        initInfo.put("$start_time", String.valueOf(System.currentTimeMillis()));
        initInfo.put("$user_id", String.valueOf(UserModule.getInstance().getUser_id()));
        initInfo.put("$platform_uid", String.valueOf(UserModule.getInstance().getPlatform_uid()));
        initInfo.put("$user_type", String.valueOf(UserModule.getInstance().getUser_type()));
        initInfo.put("$role_id", String.valueOf(RoleModule.getInstance().getRole_id()));
        // Of the builders here, only the purchase event adds "$role_name".
        initInfo.put("$role_name", String.valueOf(RoleModule.getInstance().getRole_name()));
        initInfo.put("$user_lev", String.valueOf(RoleModule.getInstance().getUser_lev()));
        initInfo.put("$server_zone", String.valueOf(RoleModule.getInstance().getServer_zone()));
        initInfo.put("$server", String.valueOf(RoleModule.getInstance().getServer()));
        initInfo.put("$realserver", String.valueOf(RoleModule.getInstance().getRealserver()));
        return initInfo;
    }

    private static final class GSAnalyticsModuleHolder
    {
        static final GSAnalyticsModule GSAnalyticsModule = new GSAnalyticsModule();
    }


    /**
     * 刷新通用字段数据
     */
    public void refresh()
    {
        // The refresh completes asynchronously: coreMap keeps its old contents until the callback
        // runs, and only onSuccess is handled here, so a refresh that does not succeed leaves it
        // unchanged.
        EnvUtils.getInstance().refreshEnvInfo(GSEventManager.getContext(), new RefreshCallback()
        {
            @Override
            public void onSuccess()
            {
                GSAnalyticsLogger.logAll("通用数据，刷新成功");
                // Round-trips the snapshot through JSON text to get a plain Map and assigns it
                // whole, so keys missing from the new snapshot drop out of coreMap instead of
                // being merged.
                coreMap = JSON.parseObject(EnvPool.getInstance().getAllEnvInfo().toJSONString(), Map.class);
            }
        });
    }

}

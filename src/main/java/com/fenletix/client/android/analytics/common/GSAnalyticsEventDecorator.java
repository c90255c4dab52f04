/*
 * Builds the three kinds of analytics records (core, non-core and real-time) as beans stamped with
 * a wall-clock start time, a fresh session id and a type tag, whose event field is a fastjson
 * string of a merged key-value map. Each builder checks the id and timestamp, seeds the map from a
 * GSAnalyticsModule getter, then adds caller parameters, nested custom params, the start time,
 * role and user fields and an insert timestamp in that order, so later keys overwrite earlier
 * ones. It also keeps three atomic counts of stored events, loaded from the database helpers by
 * initEventNum and moved one at a time by the add and remove methods. Every public method is
 * static synchronized on the class, so builds, session-id changes and counter updates never
 * interleave.
 */
package com.fenletix.client.android.analytics.common;

import android.text.TextUtils;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.common.module.GSAnalyticsModule;
import com.fenletix.client.android.analytics.common.module.RoleModule;
import com.fenletix.client.android.analytics.common.module.UserModule;
import com.fenletix.client.android.analytics.task.bean.EventCoreBean;
import com.fenletix.client.android.analytics.task.bean.EventNoCoreBean;
import com.fenletix.client.android.analytics.task.bean.RealTimeBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsCoreDBHelper;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsNoCoreDBHelper;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsRealTimeDBHelper;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.gson.GsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 事件装饰器
 * 处理事件的额外信息获取以及构建事件Bean
 */
public class GSAnalyticsEventDecorator {

    //当前最新的sid
    private volatile static String sid = "";
    //当前核心事件数量
    private static final AtomicInteger coreEventNum = new AtomicInteger(0);
    //当前非核心事件数量
    private static final AtomicInteger noCoreEventNum = new AtomicInteger(0);
    //当前实时事件数量
    private static final AtomicInteger realTimeEventNum = new AtomicInteger(0);
    /**
     * 初始化事件数量
     * 在数据库初始化完成后调用此方法
     */
    public static synchronized void initEventNum() {
        // The three counts are set one after another inside one try, so if a later helper throws,
        // the counts already set keep their new values, the rest keep their old ones, and the
        // failure is only logged.
        try {
            // 从数据库获取各类事件的总数
            coreEventNum.set(GSAnalyticsCoreDBHelper.getEventRowCount());
            noCoreEventNum.set(GSAnalyticsNoCoreDBHelper.getEventRowCount());
            realTimeEventNum.set(GSAnalyticsRealTimeDBHelper.getRealTimeEventRowCount());
        } catch (Exception e) {
            GSAnalyticsLogger.logAll("initEventNum failed "+e.getMessage());
        }
    }

    /**
     * 构建核心事件Bean
     *
     * @param eventId            事件ID（由业务层传入）
     * @param eventName           事件名称（由业务层传入）
     * @param currentTimeMillis      开始时间
     * @param extraParams 上报的事件参数
     * @param paramsEvent 上报的事件自定义参数
     * @return 核心事件Bean
     */
    public static synchronized EventCoreBean generateCoreEventBean(String eventId, String eventName, String currentTimeMillis,
                                                                   Map<String, String> extraParams,
                                                                   Map<String, String> paramsEvent) {
        // 参数校验
        if (!validateEventParameters(eventId, currentTimeMillis)) {
            // A null return means the event was rejected, so callers must check for it rather than
            // expect a bean.
            return null;
        }

        // Any exception while reading module data or serializing is logged and becomes the null
        // return at the end.
        try {
            // 构建核心事件Bean
            EventCoreBean eventCoreBean = new EventCoreBean();
            // The bean's start_time is the build time from getIT, not the caller's
            // currentTimeMillis, which is written into the JSON as $start_time instead.
            eventCoreBean.setStart_time(getIT());
            // getSID makes a new UUID on every call, so each bean gets its own session id rather
            // than sharing one.
            eventCoreBean.setSession_id(getSID());
            eventCoreBean.setCore_type("core");

            // 准备事件数据
            Map<String, Object> eventData = new HashMap<>();
            // 根据事件ID决定使用哪个信息模块
            fillEventDataByType(eventId, eventName, eventData);

            // Order matters here: extra parameters go over the type-specific data, and role and
            // user fields are written last, so a caller-supplied $role_id is replaced by
            // RoleModule's value whenever role info is set.
            addAdditionalParameters(eventData, extraParams, paramsEvent, currentTimeMillis);
            addRoleAndUserInfo(eventData);

            // 序列化事件数据
            eventCoreBean.setEvent(JSON.toJSONString(eventData));

            return eventCoreBean;

        } catch (Exception e) {
            GSAnalyticsLogger.logAll("generateCoreEventBean failed "+e.getMessage());
        }
        return null;
    }


    /**
     * 构建非核心事件Bean
     *
     * @param eventId            事件ID（由业务层传入）
     * @param eventName           事件名称（由业务层传入）
     * @param currentTimeMillis      开始时间
     * @param extraParams 上报的事件参数
     * @param paramsEvent 上报的事件自定义参数
     * @return 非核心事件Bean
     */
    public static synchronized EventNoCoreBean generateNoCoreEventBean(String eventId, String eventName, String currentTimeMillis,Map<String, String> extraParams,
                                                                       Map<String, String> paramsEvent) {
        // 参数校验
        if (!validateEventParameters(eventId, currentTimeMillis)) {
            return null;
        }

        try {
            // 构建非核心事件Bean
            EventNoCoreBean eventNoCoreBean = new EventNoCoreBean();
            eventNoCoreBean.setStart_time(getIT());
            eventNoCoreBean.setSession_id(getSID());
            eventNoCoreBean.setCore_type("no_core");

            // 准备事件数据（非核心事件使用基础公共信息）
            Map<String, Object> eventData = new HashMap<>(GSAnalyticsModule.getInstance().getBaseCommponInfo(eventId, eventName));
            // Non-core events skip the id switch and always start from the base common info built
            // for this id and name.
            addAdditionalParameters(eventData, extraParams, paramsEvent, currentTimeMillis);
            addRoleAndUserInfo(eventData);

            // 序列化事件数据
            eventNoCoreBean.setEvent(JSON.toJSONString(eventData));

            return eventNoCoreBean;
        } catch (Exception e) {
            GSAnalyticsLogger.logAll("generateNoCoreEventBean failed "+e.getMessage());
        }
        return null;
    }


    /**
     * 构建实时事件Bean
     *
     * @param eventId            事件ID（由业务层传入）
     * @param currentTimeMillis      事件时间戳
     * @param extraParams 自定义的参数
     * @param paramsEvent 上报的事件自定义参数
     * @return 实时事件Bean
     */
    public static synchronized RealTimeBean generateRealTimeBean(String eventId, String currentTimeMillis,
                                                                 Map<String, String> extraParams,
                                                                 Map<String, String> paramsEvent) {
        // 参数校验
        if (!validateEventParameters(eventId, currentTimeMillis)) {
            return null;
        }

        try {
            // 构建实时事件Bean
            RealTimeBean realTimeBean = new RealTimeBean();
            realTimeBean.setStart_time(getIT());
            realTimeBean.setSession_id(getSID());
            realTimeBean.setCore_type("realTime");

            // 准备事件数据
            Map<String, Object> eventData = new HashMap<>(GSAnalyticsModule.getInstance().getInitInfo());
            // The real-time map gets $event_id here but no event name, because this builder takes
            // none.
            eventData.put("$event_id", eventId);

            addAdditionalParameters(eventData, extraParams, paramsEvent, currentTimeMillis);
            addRoleAndUserInfo(eventData);

            // 序列化事件数据
            realTimeBean.setEvent(JSON.toJSONString(eventData));

            return realTimeBean;

        } catch (Exception e) {
            GSAnalyticsLogger.logAll("generateRealTimeBean failed "+e.getMessage());
        }

        return null;
    }

    /**
     * 验证事件参数
     *
     * @param eventId       事件ID
     * @param currentTimeMillis 当前时间
     * @return 验证结果
     */
    private static boolean validateEventParameters(String eventId, String currentTimeMillis) {
        // TextUtils.isEmpty counts both null and "" as empty, but an id made only of spaces still
        // passes.
        if (TextUtils.isEmpty(eventId)) {
            GSAnalyticsLogger.logAll("eventId cannot be null or empty");
            return false;
        }

        if (TextUtils.isEmpty(currentTimeMillis)) {
            GSAnalyticsLogger.logAll("currentTimeMillis cannot be null or empty");
            return false;
        }

        // Passing both checks also means the switch in fillEventDataByType never gets a null id.
        return true;
    }

    /**
     * 根据事件类型填充事件数据
     *
     * @param eventId   事件ID
     * @param eventName  事件名字
     * @param eventData 事件数据Map
     */
    private static void fillEventDataByType(String eventId, String eventName, Map<String, Object> eventData) {
        // The switch matches the exact id text, so values such as "0102" or " 102" fall through to
        // default.
        switch (eventId) {
            case "102":
                eventData.putAll(GSAnalyticsModule.getInstance().getSdkLoginInfo());
                break;

            case "103":
            // 103 and 104 share one branch, and the id is passed on so the module can tell them
            // apart.
            case "104":
                // 需要角色登录信息
                eventData.putAll(GSAnalyticsModule.getInstance().getRoleLoginInfo(eventId));
                break;

            case "105":
                // 需要角色等级信息
                eventData.putAll(GSAnalyticsModule.getInstance().getRoleLevelInfo());
                break;

            case "106":
                // 需要购买事件信息
                eventData.putAll(GSAnalyticsModule.getInstance().getPurchaseEvent());
                break;

            case "107":
                // 需要预注册信息
                eventData.putAll(GSAnalyticsModule.getInstance().getPreInfo());
                break;

            case "108":
                // 需要新手引导信息
                eventData.putAll(GSAnalyticsModule.getInstance().getGuideforbeginners());
                break;

            default:
                // 其他事件使用基础信息以及事件ID和名称
                eventData.putAll(GSAnalyticsModule.getInstance().getBaseInfo());
                // Only the default branch itself writes $event_id and $event_name; the numbered
                // branches keep whatever the module map holds.
                eventData.put("$event_id", eventId);
                eventData.put("$event_name", eventName);
                break;
        }
    }

    /**
     * 添加上报的事件参数和自定义参数
     */
    private static void addAdditionalParameters(Map<String, Object> eventData,
                                               Map<String, String> extraParams,
                                               Map<String, String> paramsEvent,
                                               String startTime) {

        // Each extra parameter is copied at top level and overwrites any same-named key from the
        // module data.
        if (extraParams != null && !extraParams.isEmpty()) {
            eventData.putAll(extraParams);
        }

        if (paramsEvent != null && !paramsEvent.isEmpty()) {
            // Passing the map through Gson and then fastjson's parse stores $params as a nested
            // JSON object, so the final toJSONString writes it as an object rather than an escaped
            // string; if this fails, only $params is dropped and the event is still built.
            try {
                // 直接将Map序列化为JSON字符串并解析为JSON对象
                eventData.put("$params", JSON.parse(GsonUtils.toJson(paramsEvent)));
            } catch (Exception e) {
                GSAnalyticsLogger.logAll("Failed to parse paramsEvent to JSON " + e.getMessage());
            }
        }

        // The builders have already rejected a null or empty time, so in their calls this always
        // adds $start_time.
        if (startTime != null ) {
            eventData.put("$start_time", startTime);
        }
    }

    /**
     * 添加角色和用户信息
     */
    private static void addRoleAndUserInfo(Map<String, Object> eventData) {
        // 如果角色信息已设置，添加角色数据
        if (RoleModule.getInstance().isRoleInfoSet()) {
            // String.valueOf turns a null getter result into the text "null" rather than leaving
            // the key out.
            eventData.put("$role_name", String.valueOf(RoleModule.getInstance().getRole_name()));
            eventData.put("$role_id", String.valueOf(RoleModule.getInstance().getRole_id()));
            eventData.put("$user_lev", String.valueOf(RoleModule.getInstance().getUser_lev()));
            eventData.put("$server_zone", String.valueOf(RoleModule.getInstance().getServer_zone()));
            eventData.put("$server", String.valueOf(RoleModule.getInstance().getServer()));
            eventData.put("$realserver", String.valueOf(RoleModule.getInstance().getRealserver()));
        }

        // 如果用户信息已设置，添加用户数据
        if (UserModule.getInstance().isSetUserInfo()) {
            // User fields are added independently of role fields, so either block may be present
            // without the other.
            eventData.put("$user_id", String.valueOf(UserModule.getInstance().getUser_id()));
            eventData.put("$platform_uid", String.valueOf(UserModule.getInstance().getPlatform_uid()));
            eventData.put("$user_type", String.valueOf(UserModule.getInstance().getUser_type()));
        }

        // nanoTime is a monotonic count from an arbitrary origin, so this value orders inserts
        // within one process run but is not a wall-clock time.
        eventData.put("sdk_insert_time", String.valueOf(System.nanoTime()));
    }

    /**
     * 获取最新的sessionId
     *
     * @return 最新的sessionId
     */
    public static synchronized String getSID() {
        // The shared sid field is overwritten on each call and so always holds the most recently
        // issued id.
        sid = getNewUniqueSid();
        return sid;
    }

    /**
     * 获取事件时间
     *
     * @return 事件时间
     */
    public static synchronized String getIT() {
        // Milliseconds since the Unix epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取唯一session_id
     *
     * @return session_id
     */
    private static synchronized String getNewUniqueSid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 核心事件数量+1
     */
    public static synchronized void addCoreEventNum() {
        // After initEventNum the counts are never checked against the database again, so they stay
        // correct only if every stored or deleted row is matched by exactly one add or remove
        // call.
        coreEventNum.incrementAndGet();
    }

    /**
     * 非核心事件数量+1
     */
    public static synchronized void addNoCoreEventNum() {
        noCoreEventNum.incrementAndGet();
    }

    /**
     * 实时事件数量+1
     */
    public static synchronized void addRealTimeNum() {
        realTimeEventNum.incrementAndGet();
    }

    /**
     * 删除实时事件数量-1
     */
    public static synchronized void removeRealTimeNum() {
        // decrementAndGet has no floor, so more removes than adds leave the count below zero.
        realTimeEventNum.decrementAndGet();
    }

    /**
     * 获取实时事件数量
     * @return 事件数量
     */
    public static synchronized int getRealTimeNum() {
        // Reads the in-memory count only; no database query is made.
        return realTimeEventNum.get();
    }

    /**
     * 获取核心事件数量
     * @return 事件数量
     */
    public static synchronized int getCoreEventNum() {
        return coreEventNum.get();
    }

    /**
     * 获取非核心事件数量
     * @return 事件数量
     */
    public static synchronized int getNoCoreEventNum() {
        return noCoreEventNum.get();
    }
    /**
     * 删除核心事件数量-1
     */
    public static synchronized void removeCoreEventNum() {
        coreEventNum.decrementAndGet();
    }

    /**
     * 删除非核心事件数量-1
     */
    public static synchronized void removeNoCoreEventNum() {
        noCoreEventNum.decrementAndGet();
    }

}

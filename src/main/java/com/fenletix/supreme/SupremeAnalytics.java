/*
 * Reports game lifecycle events to the Fenletix analytics pipeline: initialization, SDK and role
 * login, role creation, level-up, payments and third-party events. The constructor registers the
 * analytics wrapper, configures and starts GSEventManager, and sends the init event. It then
 * subscribes to platform callbacks so that payment, logout and init results become analytics
 * calls. Login, role creation, level-up and payment success refresh user or role data through
 * SupremeManager before sending a core event with a fixed numeric id or a purchase event with a
 * status code. event() dispatches named events and maps third-party payloads onto core events.
 */
package com.fenletix.supreme;

import android.text.TextUtils;

import com.gs.sdk.GSAnalyticsAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.OnGSListener;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.plugin.GSPay;
import com.fenletix.client.android.analytics.GSAnalyticsEvent;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.common.module.RoleModule;
import com.fenletix.client.android.analytics.common.module.UserModule;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.utils.callback.EnvCallback;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 二级插件-魔方数据统计插件
 */
public class SupremeAnalytics extends GSAnalyticsAdapter {
    private final String TAG = "SupremeAnalytics";

    private boolean isInitSuccess = false;


    public SupremeAnalytics() {
        GSLogger.d(TAG, "魔方SDK初始化开始");

        FENLETIX.getInstance().addWrapper("analytics", SupremeAnalyticsWrapper.class.getName());

        GSLogger.d(TAG, "魔方SDK初始化成功：" + isInitSuccess);

        if (isInitSuccess) {
            return;
        }
        isInitSuccess = true;

        // The push URL is the "coreDomain" entry of the "analyticsTalking" host parameters; the
        // analytics version comes from SDK params, with a built-in default when the key is
        // missing.
        String url = (String) HostUtils.getInstance().getHostParams("analyticsTalking").get("coreDomain");
        String analyticsVersion = PackUtils.getInstance().getSDKParams().getString("gs_supremeanalytics_version", "2.19.0");
        GSEventManager.Builder builder = new GSEventManager.Builder(FENLETIX.getInstance().getApp())
                .setPushUrl(url)
                .setCommonAppId(FENLETIX.getInstance().getCommonAppId())
                .setPushCoreLimitSecond(5)
                .setPushNoCoreLimitSecond(15)
                .setPushLimitNum(50)
                .setAnalyticsVersion(analyticsVersion)
                .setMaxDatabaseNumber(100000)
                .setSandbox(true);
        // start() runs after every setter, so the manager is built with the full configuration
        // before event 100 is sent below.
        builder.start();


        // Event ids used in this class: 100 init, 102 SDK login, 103 role creation, 104 role
        // login, 105 level-up.
        GSAnalyticsEvent.getInstance().realEvent("100", "初始化成功", String.valueOf(System.currentTimeMillis()), new HashMap<>(), new HashMap<>());

        GSUtils.getInstance().initWithActivity(FENLETIX.getInstance().getContext(), new EnvCallback() {
            @Override
            public void onSuccess() {
                // GSAnalyticsEvent is flagged as initialized only once the environment callback
                // succeeds.
                GSAnalyticsEvent.getInstance().setInitSuccess(true);
            }
        });

        FENLETIX.getInstance().addGSListener(new OnGSListener() {
            @Override
            public void callback(String className, String methodName, String result) {
                try {
                    // A result without an integer "code" throws here and the empty catch drops it,
                    // so no branch runs for that callback.
                    int code = (Integer) JSON.parseObject(result).get("code");

                    // Payment details come from GSPay's current params, not from the callback
                    // result; when none are set, neither success nor failure is reported.
                    if (Objects.equals(className, "platform") && Objects.equals(methodName, "pay")) {
                        // 如果是支付

                        PayParams payParams = GSPay.getInstance().getCurrPayParams();
                        if (code == 0) {
                            // 支付成功

                            if (payParams != null) {
                                String orderId = payParams.getOrderId();
                                String productId = payParams.getProductId();
                                // Concatenating with an empty string converts the price to text.
                                String money = payParams.getPrice() + "";
                                String currencyCode = payParams.getCurrencyCode();

                                payComplete(orderId, productId, money, currencyCode);
                            }
                        } else {
                            // 支付失败

                            if (payParams != null) {
                                String orderId = payParams.getOrderId();
                                String productId = payParams.getProductId();
                                String money = payParams.getPrice() + "";
                                String currencyCode = payParams.getCurrencyCode();

                                payFailed(orderId, productId, money, currencyCode);
                            }
                        }
                    }

                    if (Objects.equals(className, "platform") && Objects.equals(methodName, "logout")) {
                        // 登出事件
                        if (code == 0){
                            // Role and user modules are cleared only when logout reported code 0.
                            RoleModule.getInstance().logout();
                            UserModule.getInstance().logout();
                        }
                    }

                    if (Objects.equals(className, "platform") && Objects.equals(methodName, "init")) {
                        // 初始化事件
                        if (code == 0) {
                            HashMap<String, Object> request = new HashMap<>();
                            // After a successful platform init, device and tracking info are
                            // requested asynchronously with an empty request map.
                            FENLETIX.getInstance().call("tool", "getDeviceInfoAsync", request);
                            FENLETIX.getInstance().call("analytics", "getTrackingInfoAsync", request);
                        }
                    }

                } catch (Exception e) {

                }
            }
        });
    }


    @Override
    public void login() {
        // Passes an empty string, so the branch taken depends on what parserValue returns for it.
        login("");
    }

    /**
     * 1、SDK登录事件：类型为sdk,执行于SDK登录成功回调之后
     * 2、角色登录事件：类型为角色,执行于角色通过当前区服进入游戏之现
     *
     * @param loginJson 登录参数
     */
    @Override
    public void login(String loginJson) {
        Map<String, String> map = SupremeManager.getInstance().parserValue(loginJson);

        // The presence of the "sdk_login" key alone picks the SDK branch and its value is not
        // read; that branch refreshes user data before event 102, while the other refreshes role
        // data before event 104.
        if (map.containsKey("sdk_login")) {
            GSLogger.d(TAG, "SDK登陆事件");
            //sdk登陆成功事件

            isInitSuccess = true;

            SupremeManager.getInstance().putAnalyticsUserInfo();

            GSAnalyticsEvent.getInstance().coreEvent("102", "SDK登陆事件", String.valueOf(System.currentTimeMillis()), new HashMap<>(), new HashMap<>());
        } else {
            GSLogger.d(TAG, "角色登录事件");
            //角色登录事件
            SupremeManager.getInstance().putAnalyticsRoleInfo();

            GSAnalyticsEvent.getInstance().coreEvent("104", "角色登录", String.valueOf(System.currentTimeMillis()), new HashMap<>(), new HashMap<>());
        }

    }

    @Override
    public void create() {
        create("");
    }

    //创建角色
    @Override
    public void create(String roleJson) {

        // The adapter's create runs before the role refresh and event 103.
        super.create(roleJson);

        GSLogger.d(TAG, "创建角色事件");
        SupremeManager.getInstance().putAnalyticsRoleInfo();

        GSAnalyticsEvent.getInstance().coreEvent("103", "创建角色", String.valueOf(System.currentTimeMillis()), new HashMap<>(), new HashMap<>());
    }

    @Override
    public void levelUp(String level) {
        levelUp(level, "");
    }
    //角色升级
    @Override
    public void levelUp(String level, String roleJson) {
        //角色升级
        GSLogger.d(TAG, "角色升级事件");
        // Neither level nor roleJson is passed on; the reported role data is whatever
        // putAnalyticsRoleInfo collects.
        SupremeManager.getInstance().putAnalyticsRoleInfo();

        GSAnalyticsEvent.getInstance().coreEvent("105", "角色升级", String.valueOf(System.currentTimeMillis()), new HashMap<>(), new HashMap<>());
    }

    /**
     * 支付成功
     *
     * @param orderId      订单Id
     * @param productId    商品Id
     * @param price        价格
     * @param currencyCode 货币代码
     */
    @Override
    public void payComplete(String orderId, String productId, String price, String currencyCode) {
        GSLogger.d(TAG, "支付成功事件");
        // Only payment success refreshes role data before its purchase event; payStart and
        // payFailed send theirs directly.
        SupremeManager.getInstance().putAnalyticsRoleInfo();

        // Purchase status codes: 1 success, 2 start, 0 failure.
        SupremeManager.getInstance().startPurchaseEvent(1, "支付成功", orderId, productId, price, currencyCode);
    }

    /**
     * 支付下单
     * 支付提交
     *
     * @param orderId      订单Id
     * @param productId    商品Id
     * @param price        价格
     * @param currencyCode 货币代码
     */
    @Override
    public void payStart(String orderId, String productId, String price, String currencyCode) {

        super.payStart(orderId, productId, price, currencyCode);

        GSLogger.d(TAG, "支付开始事件");
        SupremeManager.getInstance().startPurchaseEvent(2, "支付开始", orderId, productId, price, currencyCode);

    }

    @Override
    public void payFailed(String orderId, String productId, String price, String currencyCode) {
        super.payFailed(orderId, productId, price, currencyCode);

        GSLogger.d(TAG, "支付失败事件");
        SupremeManager.getInstance().startPurchaseEvent(0, "支付失败", orderId, productId, price, currencyCode);

    }


    /**
     * 按事件ID分发上报
     *
     * @param eventId    事件ID
     * @param eventValue 事件参数
     */
    @Override
    public void event(String eventId, String eventValue) {
        super.event(eventId, eventValue);

        GSLogger.d(TAG, "eventId：" + eventId + ", eventValue:" + eventValue);

        Map<String, String> map = SupremeManager.getInstance().parserValue(eventValue);

        // "enterGame" must match case exactly, while the later ids are compared ignoring case;
        // "PreGameInvite" is accepted but triggers nothing. enterGame calls login() without
        // eventValue, so its keys do not affect which login branch runs.
        if (eventId.equals("PreGameInvite")) {
            //预游戏邀请
        } else if (eventId.equals("enterGame")) {
            //进入游戏事件
            login();

        } else if (eventId.equalsIgnoreCase("play_best_pay_analytics")) {
            //游戏内支付上报
            SupremeManager.getInstance().purchaseAnalyticsEvent(eventValue);

        } else if (eventId.equalsIgnoreCase("event_from_third")) {
            //第三方事件上报

            String eventId1 = map.get("eventId");
            // The camelCase "eventId" wins, and "event_id" is used only when eventId is empty and
            // event_id exists. Example: {"event_id":"200","event_name":"share"} reports core event
            // 200 named "share".
            if (TextUtils.isEmpty(eventId1) && map.containsKey("event_id")) {
                //下划线事件命名规则
                eventId1 = map.get("event_id");
            }
            String eventName = map.get("eventName");
            if (TextUtils.isEmpty(eventName) && map.containsKey("event_name")) {
                //下划线事件命名规则
                eventName = map.get("event_name");
            }
            // Without an id the event is only logged; otherwise eventName may still be null and
            // the whole parsed map is sent as event parameters.
            if (TextUtils.isEmpty(eventId1)) {
                GSLogger.d(TAG, "event_from_third eventId is null");
            } else {
                GSAnalyticsEvent.getInstance().coreEvent(eventId1, eventName, String.valueOf(System.currentTimeMillis()), map, new HashMap<>());
            }

        }

    }

    /**
     * Accepts pre-events without reporting anything.
     */
    @Override
    public void preEvent(String eventJson) {

    }
}

/*
 * Holds the SDK version string and the named plugin type ids, and maps any type id to a log label.
 * getPluginName covers ids 1 through 19 except 10. Any other id gets a label that embeds the
 * number itself.
 */
package com.gs.sdk;

/**
 * SDK version and the plugin type ids of assets/sdk_plugins.xml. The code fixes 1 user, 2 pay,
 * 5 analytics, 6 ads, 11 action, 13 agreement, 18 anti-addiction and 19 cps; the ids below are the
 * ones it leaves open.
 */
public class Constants {

    /** X-SDK-Version / ApiVersion unless gs_common_version is set. */
    public static final String FENLETIX_VERSION = "2.25.0";

    /**
     * The switch below mixes these constants with literal ids, so they must stay compile-time
     * constants to remain valid case labels.
     */
    public static final int SHARE_ID = 3;
    public static final int PUSH_ID = 4;
    public static final int NETWORK_ID = 7;
    public static final int CRASH_ID = 8;
    public static final int CUSTOMER_ID = 9;
    public static final int SPECIAL_PAY_ID = 12;
    public static final int EVALUATE_ID = 14;
    public static final int TRANSLATE_ID = 15;
    public static final int CROP_ID = 16;
    public static final int OPEN_SERVER_ID = 17;

    /**
     * Log label of a plugin type.
     */
    public static String getPluginName(int type) {
        switch (type) {
            case 1:
                return "用户";
            case 2:
                return "支付";
            case SHARE_ID:
                return "分享";
            case PUSH_ID:
                return "推送";
            case 5:
                return "数据统计";
            case 6:
                return "广告";
            case NETWORK_ID:
                return "网络";
            case CRASH_ID:
                return "崩溃统计";
            case CUSTOMER_ID:
                return "客服";
            case 11:
                return "行为日志";
            case SPECIAL_PAY_ID:
                return "支付扩展";
            case 13:
                return "隐私协议";
            case EVALUATE_ID:
                return "评价";
            case TRANSLATE_ID:
                return "翻译";
            case CROP_ID:
                return "截图";
            case OPEN_SERVER_ID:
                return "开服";
            case 18:
                return "防沉迷";
            case 19:
                return "分包";
            default:
                // Type 10 or 20, for example, gives the unknown label with "(10)" or "(20)"
                // appended, so an unexpected id still shows in logs.
                return "未知(" + type + ")";
        }
    }
}

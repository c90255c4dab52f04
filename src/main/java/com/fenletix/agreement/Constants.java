/*
 * Holds the event names for the first-install privacy windows and the preference keys the
 * agreement module uses in airisdk_shared.
 */
package com.fenletix.agreement;

public class Constants {

    public static final String ACTION_BASE = "base";//基础信息的标识

    public static final String EVENT_INIT_PRIVACY_CLICK = "event_init_privacy_click";
    public static final String EVENT_INIT_PRIVACY_WINDOW_SHOW = "event_init_privacy_window_show";//初次安装-隐私协议窗口-显示
    public static final String EVENT_INIT_PRIVACY_WINDOW_SHUT = "event_init_privacy_window_shut";//初次安装-隐私协议窗口-关闭
    public static final String EVENT_INIT_PRIVACY_LINK_CLICK = "event_init_privacy_link_click";//初次安装-隐私协议窗口-超链接
    public static final String EVENT_INIT_PRIVACY_WINDOW_DISAGREE_CLICK = "event_init_privacy_window_disagree_click";//初次安装-隐私协议窗口-不同意

    public static final String EVENT_INIT_PRIVACY_RECONFIRM_WINDOW_SHOW = "event_init_privacy_reconfirm_window_show";//初次安装-隐私协议再次窗口-显示
    public static final String EVENT_INIT_PRIVACY_RECONFIRM_WINDOW_SHUT = "event_init_privacy_reconfirm_window_shut";//初次安装-隐私协议再次窗口-关闭
    public static final String EVENT_INIT_PRIVACY_RECONFIRM_REREAD_CLICK = "event_init_privacy_reconfirm_reread_click";//初次安装-隐私协议再次窗口-重新阅读
    public static final String EVENT_INIT_PRIVACY_RECONFIRM_QUIT_CLICK = "event_init_privacy_reconfirm_quit_click";//初次安装-隐私协议再次窗口-退出游戏
    public static final String EVENT_INIT_PRIVACY_WINDOW_AGREE_CLICK = "event_init_privacy_window_agree_click";//初次安装-隐私协议窗口-同意

    public static final String AGREEMENT_ACTION_INFOA = "agreement_action_info";
    /**
     * The version check reads this with a default of "1.0" when absent; it compares the server
     * version against it but never writes it.
     */
    public static final String LOCAL_AGREEMENT_VERSION = "local_agreement_version";//本地隐私协议版本
    /**
     * Holds the raw data JSON from the server, saved only when its server_version differs from the
     * local version.
     */
    public static final String SERVER_AGREEMENT_DATA = "server_agreement_data";//服务器下发的隐私协议数据
    /**
     * Epoch milliseconds, rewritten on every response HttpUtils.RequestHandler receives, failed or
     * not.
     */
    public static final String AGREEMENT_LAST_CHECK_TIME = "agreement_last_check_time";//接口调用检查时间
    public static final String AGREEMENT_SDK_VERSION = "2.25.1";
    /**
     * Key of the boolean consent flag; false or absent makes openAgreement show the dialog.
     */
    public static final String AGREEMENT_STATE = "agreement_state";


}

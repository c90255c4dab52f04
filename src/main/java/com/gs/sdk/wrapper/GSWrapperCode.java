/*
 * Pairs a numeric result code with its message for results passed back to the game. Each feature
 * has its own block of codes, and within a block the first code is a cancel and the next a
 * failure.
 */
package com.gs.sdk.wrapper;

/**
 * The code and message a wrapper result carries to the game ("code" 0 = success).
 */
public class GSWrapperCode {

    /**
     * General results: 0 is success, and the 1000s are generic failure, unsupported feature and
     * network error.
     */
    public static final GSWrapperCode SUCCESS = new GSWrapperCode(0, "成功");
    public static final GSWrapperCode FAILED = new GSWrapperCode(1000, "失败");
    public static final GSWrapperCode UN_SUPPORT = new GSWrapperCode(1001, "功能不被支持");
    public static final GSWrapperCode NETWORK_ERROR = new GSWrapperCode(1002, "网络错误");

    /**
     * From here each feature owns a hundred: init 1100, login 1200, logout 1300, exit 1400, bind
     * 1500, switch 1600, consent 1700, pay 1800 and permission 1900, with xx00 for cancel and xx01
     * for failure.
     */
    public static final GSWrapperCode INIT_CANCEL = new GSWrapperCode(1100, "初始化取消");
    public static final GSWrapperCode INIT_FAILED = new GSWrapperCode(1101, "初始化失败");
    public static final GSWrapperCode LOGIN_CANCEL = new GSWrapperCode(1200, "登录取消");
    public static final GSWrapperCode LOGIN_FAILED = new GSWrapperCode(1201, "登录失败");
    public static final GSWrapperCode LOGOUT_CANCEL = new GSWrapperCode(1300, "登出取消");
    public static final GSWrapperCode LOGOUT_FAILED = new GSWrapperCode(1301, "登出失败");
    public static final GSWrapperCode EXIT_CANCEL = new GSWrapperCode(1400, "退出取消");
    public static final GSWrapperCode EXIT_FAILED = new GSWrapperCode(1401, "退出失败");
    public static final GSWrapperCode BIND_CANCEL = new GSWrapperCode(1500, "绑定取消");
    public static final GSWrapperCode BIND_FAILED = new GSWrapperCode(1501, "绑定失败");
    /**
     * Unbind has no block of its own; it sits inside the bind block as 1502 and 1503.
     */
    public static final GSWrapperCode UNBIND_CANCEL = new GSWrapperCode(1502, "解绑取消");
    public static final GSWrapperCode UNBIND_FAILED = new GSWrapperCode(1503, "解绑失败");
    public static final GSWrapperCode SWITCH_CANCEL = new GSWrapperCode(1600, "切换账号取消");
    public static final GSWrapperCode SWITCH_FAILED = new GSWrapperCode(1601, "切换账号失败");
    public static final GSWrapperCode AGREEMENT_ACCEPT_DENIED = new GSWrapperCode(1700, "隐私协议未同意");
    public static final GSWrapperCode PAY_CANCEL = new GSWrapperCode(1800, "支付取消");
    public static final GSWrapperCode PAY_FAILED = new GSWrapperCode(1801, "支付失败");
    public static final GSWrapperCode PAY_QUERY_PRODUCT_FAILED = new GSWrapperCode(1802, "查询商品失败");
    public static final GSWrapperCode PERMISSION_REQUEST_DENIED = new GSWrapperCode(1900, "权限被拒绝");
    /**
     * Server lookups take 2000 to 2004, one code per kind of query, and all are failures.
     */
    public static final GSWrapperCode OPEN_SERVER_GET_GROUP_FAILED = new GSWrapperCode(2000, "获取区服分组失败");
    public static final GSWrapperCode OPEN_SERVER_GET_SEVER_LST_FAILED = new GSWrapperCode(2001, "获取区服列表失败");
    public static final GSWrapperCode OPEN_SERVER_GET_RECOMMEND_LST_FAILED = new GSWrapperCode(2002, "获取推荐区服失败");
    public static final GSWrapperCode OPEN_SERVER_GET_DEFAULT_FAILED = new GSWrapperCode(2003, "获取默认区服失败");
    public static final GSWrapperCode OPEN_SERVER_GET_LATEST_FAILED = new GSWrapperCode(2004, "获取最近区服失败");
    /**
     * Its message reads as a failure to get account information, though the name does not say so.
     */
    public static final GSWrapperCode GET_ACCOUNTS_INFO = new GSWrapperCode(2100, "获取账号信息失败");
    public static final GSWrapperCode SHOW_EVALUATE_FAILED = new GSWrapperCode(2200, "评价打开失败");
    public static final GSWrapperCode PUSH_TOKEN_FAILED = new GSWrapperCode(2300, "推送注册失败");
    public static final GSWrapperCode SHOW_SCREENSHOT_FAILED = new GSWrapperCode(2400, "截屏失败");
    /**
     * Sharing takes 2500–2502: the panel closed, the target app not installed, and a general
     * failure.
     */
    public static final GSWrapperCode SHARE_VIEW_CLOSE = new GSWrapperCode(2500, "分享界面关闭");
    public static final GSWrapperCode SHARE_PLATFORM_APP_UNINSTALL = new GSWrapperCode(2501, "分享平台未安装");
    public static final GSWrapperCode SHARE_FAILED = new GSWrapperCode(2502, "分享失败");
    public static final GSWrapperCode TOOL_GET_CLIENT_IP_FAILED = new GSWrapperCode(2600, "获取IP失败");
    public static final GSWrapperCode SAVE_PIC_FAILED = new GSWrapperCode(2601, "保存图片失败");

    private final int code;
    private final String msg;

    /**
     * The class does not override equals, so two codes with the same number are different objects;
     * compare them with getCode.
     */
    public GSWrapperCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Same as the public constructor; callers can use it to send codes or messages that are not
     * among the constants above.
     */
    public static GSWrapperCode create(int code, String msg) {
        return new GSWrapperCode(code, msg);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

/*
 * Wraps android.util.Log under a fixed tag, and sends every message through logContent first.
 * logContent pads short messages to 50 characters. For messages over 2048 characters, it logs
 * whole 2048-character chunks at info level right away and returns only the remainder for the
 * caller to log. The error and JSON variants append the caller's file and line, found by walking
 * the stack. The shared lastLogMethod field blanks that suffix when it repeats the previous one.
 * Only i, e and json check isLogger.
 */
package com.fenletix.supremesdk.common;

import android.util.Log;

import com.alibaba.fastjson.JSON;

public class Logger {
    /**
     * The showLog* methods and d ignore this flag and always log.
     */
    private static boolean isLogger = true;//是否调试模式
    private static final int LOG_MAXLENGTH = 2048;//最长日志长度(截断)
    private static String jumpKeyWord = " 当前日志所在位置----. ";//设置跳转关键字
    /**
     * Holds the last location suffix that logLocation produced, so the same location twice in a
     * row is printed only once.
     */
    private static String lastLogMethod = "";//上次日志

    /**
     * 输出info日志
     */
    public static void showLogI(String content) {
        Log.i("supreme_sdk_2.0", logContent(content));
    }

    /**
     * 输出debug日志
     */
    public static void showLogD(String content) {
        Log.d("supreme_sdk_2.0", logContent(content));
    }

    /**
     * 输出带标签的debug日志
     */
    static void d(String tag, String content) {
        Log.d("supreme_sdk_2.0_" + tag, logContent(content));
    }

    /**
     * 跟随调试开关的info日志
     */
    static void i(String content, int category) {
        if (isLogger) {
            Log.i("supreme_sdk_2.0", logContent(content));
        }
    }

    /**
     * 输出error日志
     */
    public static void showLogE(String content) {
        Log.e("supreme_sdk_2.0", logContent(content) + logLocation(0));
    }

    /**
     * 输出日志异常
     */
    static void e(String prefix, Exception exception) {
        if (isLogger) {
            Log.e("supreme_sdk_2.0", prefix + logLocation(0), exception);
        }
    }

    /**
     * Json日志
     */
    public static void json(String json) {
        if (isLogger) {
            json("", json);
        }
    }

    /**
     * Json日志
     */
    public static void json(String TAG, String json) {
        if (isLogger) {
            Log.i("supreme_sdk_2.0", logContent(TAG + fomatJson(json)) + logLocation(0));
        }
    }


    //日志内容
    private static String logContent(String msg) {
        //格式化日志头
        if (msg.length() < 50) {
            // Example: "abc" gets 47 trailing spaces. Messages of 50 to 2048 characters come back
            // unchanged.
            int space = 50 - msg.length();
            if (space > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < space; i++) {
                    sb.append(" ");
                }
                msg = msg + sb.toString();
            }
        } else if (msg.length() > LOG_MAXLENGTH) {//超长信息截断
            //日志总长度
            int nLen = msg.length();
            //日志分段打印次数
            int s = nLen / LOG_MAXLENGTH;
            for (int i = 0; i < s; i++) {
                String logStr = msg.substring(i * LOG_MAXLENGTH, (i + 1) * LOG_MAXLENGTH);
                if (i == 0) {
                    // Chunks always go out at info level, whatever level the caller later uses for
                    // the remainder.
                    Log.i("supreme_sdk_2.0", "打印分" + s + "条显示 :" + logStr);
                } else {
                    Log.i("supreme_sdk_2.0", "接上条↑" + logStr);
                }
            }
            //打印剩余部分
            msg = "接上条↑" + msg.substring(s * LOG_MAXLENGTH, msg.length());
        }
        return msg;
    }

    //日志跳转位置
    private static StringBuilder logLocation(int method_index) {
        StackTraceElement traceElement = getLogStackTrace(method_index);
        StringBuilder result = new StringBuilder();
        result.append(jumpKeyWord)
                .append(" (").append(traceElement.getFileName()).append(":").append(traceElement.getLineNumber() + ")");

        //解决同行打印不可跳转问题
        if (result.toString().equals(lastLogMethod)) {
            result = new StringBuilder("");
        } else {
            lastLogMethod = result.toString();
        }
        return result;
    }

    //json日志
    private static String fomatJson(String json) {
        json = json.trim();
        if (json.startsWith("{")) {
            // Both branches serialize the trimmed text itself, so the output is that text as a
            // quoted JSON string literal.
            return JSON.toJSONString(json);
        } else if (json.startsWith("[")) {
            return JSON.toJSONString(json);
        }
        // Input that starts with neither a brace nor a bracket is reported with a prefix and does
        // not throw.
        return String.format("Json格式有误: %s", json);
    }

    /**
     * @param methodPosition 需要跳转Log定位位置,0直接调用.
     */
    //获取日志日志位置
    private static StackTraceElement getLogStackTrace(int methodPosition) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        StackTraceElement target = null;
        for (int i = 0; i < st.length; i++) {
            if (st[i].getClassName().equals(Logger.class.getName())) {
                // The first Logger frame is this method. Adding 3 skips it, logLocation and the
                // public logging method, which lands on that method's caller. Extra Logger frames
                // in between, as with the one-argument json, shift the result, and methodPosition
                // skips further frames.
                target = st[i + 3 + methodPosition];
                break;
            }
        }
        return target;
    }
}

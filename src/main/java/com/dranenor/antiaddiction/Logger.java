/*
 * Writes all SDK log lines under the "Antiaddiction" tag, through android.util.Log or GSLogger,
 * after logContent pads short messages and splits long ones. The error and JSON variants add the
 * caller's "(File:line)" location. They find it by walking the current stack and leave it out when
 * it matches the last location appended. lastLogMethod is static state shared by every call.
 */
package com.dranenor.antiaddiction;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;

public class Logger {

    private static final int LOG_MAXLENGTH = 2048;
    //日志过滤单词
    private static String jumpKeyWord = " " + "当前日志所在位置----" + ". ";
    //跳转记录，上一次的log打印位置
    private static String lastLogMethod = "";

    public static void showLogI(String msg) {
        Log.i("Antiaddiction", logContent(msg));
    }

    public static void showLogD(String msg) {
        GSLogger.d("Antiaddiction", logContent(msg));
    }

    static void d(String tag, String message) {
        GSLogger.d("Antiaddiction_" + tag, logContent(message));
    }

    static void i(String tag, int length) {
        GSLogger.i("Antiaddiction", logContent(tag));
    }

    public static void showLogE(String msg) {
        GSLogger.e("Antiaddiction", logContent(msg) + logLocation(0) );
    }

    static void e(String tag, Exception e) {
        GSLogger.e("Antiaddiction", tag + logLocation(0), e );
    }

    public static void json(String json) {
        json("", json);
    }

    public static void json(String prefix, String json) {
        GSLogger.i("Antiaddiction", logContent(prefix + fomatJson(json)) + logLocation(0));
    }

    private static String logContent(String message) {
        // Messages under 50 characters are padded with spaces to 50, so a 34-character message
        // gets 16 spaces.
        if (message.length() < 50) {
            //这里是不足50，主要是过滤
            //如果长度为34，那么赋值为16个空格
            int appendLength = 50 - message.length();
            if (appendLength > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < appendLength; i++) {
                    sb.append(" ");
                }
                message = message + sb.toString();
            }

        } else if (message.length() > LOG_MAXLENGTH) {
            //超过logcat最大显示字符，则限制显示
            //一次最多显示2048个字符
            int count = message.length() / LOG_MAXLENGTH;
            for (int i = 0; i < count; i++) {

                // The full pieces always go to Log.i, whichever level the caller asked for.
                String subContent = message.substring(i * LOG_MAXLENGTH, (i + 1) * LOG_MAXLENGTH);

                if (i == 0) {
                    Log.i("Antiaddiction", "打印分" + count + "条显示 :" + subContent);
                } else {
                    Log.i("Antiaddiction", "接上条↑" + subContent);
                }
            }
            message = "接上条↑" + message.substring(count * LOG_MAXLENGTH, message.length());
        }
        return message;
    }

    private static StringBuilder logLocation(int jumpPosition) {

        StringBuilder sbLocation = new StringBuilder();
        StackTraceElement stackTraceElement = getLogStackTrace(jumpPosition);

        sbLocation.append(jumpKeyWord).append(" ")
                .append("(").append(stackTraceElement.getFileName())
                .append(":").append(stackTraceElement.getLineNumber() + ")");

        // Consecutive calls from the same file and line get an empty location, because the whole
        // location string is compared.
        if (sbLocation.toString().equals(lastLogMethod)) {
            sbLocation = new StringBuilder("");
        } else {
            lastLogMethod = sbLocation.toString();
        }

        return sbLocation;
    }

    private static String fomatJson(String json) {
        json = json.trim();
        if (json.startsWith("{")) {
            return JSON.toJSONString(json);
        } else if (json.startsWith("[")) {
            return JSON.toJSONString(json);
        } else {
            return String.format("Json格式有误: %s", json);
        }
    }

    private static StackTraceElement getLogStackTrace(int jumpPosition) {

        StackTraceElement target = null;
        int currentIndex = -1;
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        for (int i = 0; i < traces.length; i++) {
            if (traces[i].getClassName().equals(Logger.class.getName())) {
                // The first Logger frame found is getLogStackTrace, then logLocation, then the
                // public method, so +3 is that method's caller for direct calls to showLogE, e and
                // two-argument json.
                currentIndex = i + 3 + jumpPosition;
                target = traces[currentIndex];
                break;
            }
        }
        return target;

    }
}

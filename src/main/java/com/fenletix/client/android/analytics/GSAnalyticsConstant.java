/*
 * Process-wide static settings. The defaults here hold until GSEventManager.Builder.start()
 * overwrites them; GSAnalyticsEvent, GSAnalyticsLogger and the core timer read them at each use.
 */
package com.fenletix.client.android.analytics;

/**
 * Settings of the analytics SDK, filled by GSEventManager.Builder.start().
 */
public class GSAnalyticsConstant {
    /**
     * Set from the Builder's commonAppId; null until start() runs.
     */
    public static String GS_COMMON_APPID;
    /** Upload URL of the current push, written by the net helpers. */
    public static String COLLECT_URL;
    /** Events per upload batch. */
    public static int PUSH_CUT_NUMBER = 50;
    /** When true, no upload runs. */
    public static boolean SWITCH_OFF = false;
    /** Upload periods in milliseconds (core / real-time, and no-core). */
    public static double PUSH_CORE_DATE = 5000;
    public static double PUSH_NOCORE_DATE = 15000;
    public static String ANALYTICS_VERSION;
    /** Stored events per kind above which new events are dropped. */
    public static int MAX_DATABASE_NUMBER = 100000;
    /** Turns the analytics log on. */
    public static boolean SANDBOX = false;
}

/*
 * Shared constants for the anti-addiction code: numeric result codes, two sets of small integer
 * levels, event-type strings and event names. ActionEventManager reads ACTION_EVENT_TYPE_BASE but
 * writes base, account and pay as its own literals, so changing a type value here does not change
 * those literals.
 */
package com.dranenor.antiaddiction;

public class AntiConstants {

    /**
     * Log tag string.
     */
    public static final String LOG_TA = "Antiaddiction";
    /**
     * The 900 group and the 1000 group are disjoint ranges. A code in 900–902 can never be
     * mistaken for one in 1000–1003.
     */
    public static final int OKHTTP_NET_SUCCESS = 900;
    public static final int OKHTTP_NET_FAILED = 901;
    public static final int OKHTTP_BODY_PARSE_JSON_FAILED = 902;

    /**
     * ANTI_SUCCESS is 1000, and the three codes after it count up from it by one.
     */
    public static final int ANTI_SUCCESS = 1000;
    public static final int ANTI_SWITCH_ACCOUNT = 1001;
    public static final int ANTI_EXIT_GAME = 1002;
    public static final int ANTI_LOGOUT = 1003;

    /**
     * Twelve consecutive levels, 1 through 12, each equal to its own suffix, so
     * GS_ANTIA_ADDICTION7 is 7.
     */
    public static final int GS_ANTIA_ADDICTION1 = 1;
    public static final int GS_ANTIA_ADDICTION2 = 2;
    public static final int GS_ANTIA_ADDICTION3 = 3;
    public static final int GS_ANTIA_ADDICTION4 = 4;
    public static final int GS_ANTIA_ADDICTION5 = 5;
    public static final int GS_ANTIA_ADDICTION6 = 6;
    public static final int GS_ANTIA_ADDICTION7 = 7;
    public static final int GS_ANTIA_ADDICTION8 = 8;
    public static final int GS_ANTIA_ADDICTION9 = 9;
    public static final int GS_ANTIA_ADDICTION10 = 10;
    public static final int GS_ANTIA_ADDICTION11 = 11;
    public static final int GS_ANTIA_ADDICTION12 = 12;

    /**
     * These pay levels reuse the values 1 to 4 already taken by GS_ANTIA_ADDICTION1 to 4, so an
     * int alone cannot tell which set it belongs to. Values follow declaration order, not the age
     * in the name: EIGHTEEN is 3 and TWELVE is 4. Comparing these values with < or > therefore
     * does not rank ages.
     */
    public static final int GS_ANTIA_PAY_BELOW_EIGHT = 1;
    public static final int GS_ANTIA_PAY_BELOW_SIXTEEN = 2;
    public static final int GS_ANTIA_PAY_BELOW_EIGHTEEN = 3;
    public static final int GS_ANTIA_PAY_BELOW_TWELVE = 4;

    /**
     * Event type strings. The map overload of ActionEventManager.sendBaseEvent passes
     * ACTION_EVENT_TYPE_BASE to GSAction.channelEvent.
     */
    public static final String ACTION_EVENT_TYPE_BASE = "base";
    public static final String ACTION_EVENT_TYPE_ACCOUNT = "account";
    public static final String ACTION_EVENT_TYPE_PAY = "pay";
    /**
     * ACTION_EVENT_CODE sits at 4000, outside both result-code ranges above.
     */
    public static final int ACTION_EVENT_CODE = 4000;

    /**
     * Event names. Each value is the constant name in lower case, except where the notes below say
     * otherwise. Code that compares or sends these names sees only the value. Renaming a constant
     * changes nothing at runtime, but editing a value changes the event name.
     */
    public static final String EVENT_LAW_ADDICTION_WINDOW_LEARNED_CLICK = "event_law_addiction_window_learned_click";
    public static final String EVENT_LAW_ADDICTION_ADMITTANCE_WINDOW_SHUT = "event_law_addiction_admittance_window_shut";
    public static final String EVENT_LAW_ADDICTION_ADMITTANCE_WINDOW_SHOW = "event_law_addiction_admittance_window_show";

    public static final String EVENT_LAW_ADDICTION_ADMITTANCE_CTA_CLICK = "event_law_addiction_admittance_cta_click";
    public static final String EVENT_LAW_ADDICTION_WINDOW_QUIT_CLICK = "event_law_addiction_window_quit_click";

    public static final String EVENT_LAW_ADDICTION_QUIT_CLICK = "event_law_addiction_quit_click";

    public static final String EVENT_LAW_ADDICTION_WINDOW_MINOR_SHOW = "event_law_addiction_window_minor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_MINOR_SHUT = "event_law_addiction_window_minor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_MINOR_LEARNED_CLICK = "event_law_addiction_window_minor_learned_click";
    public static final String EVENT_LAW_ADDICTION_API_CALL = "event_law_addiction_api_call";

    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTMINOR_SHOW = "event_law_addiction_window_eightminor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTMINOR_SHUT = "event_law_addiction_window_eightminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTMINOR_SHOW = "event_law_addiction_prompt_window_eightminor_show";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTMINOR_SHUT = "event_law_addiction_prompt_window_eightminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTMINOR_LEARNED_CLICK = "event_law_addiction_window_eightminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_eightminor_learned_click";

    public static final String EVENT_LAW_ADDICTION_WINDOW_SIXTEENMINOR_SHOW = "event_law_addiction_window_sixteenminor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_SIXTEENMINOR_SHUT = "event_law_addiction_window_sixteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_SIXTEENMINOR_SHOW = "event_law_addiction_prompt_window_sixteenminor_show";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_SIXTEENMINOR_SHUT = "event_law_addiction_prompt_window_sixteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_SIXTEENMINOR_LEARNED_CLICK = "event_law_addiction_window_sixteenminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_SIXTEENMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_sixteenminor_learned_click";

    public static final String EVENT_LAW_ADDICTION_WINDOW_TWELVEMINOR_SHOW = "event_law_addiction_window_twelveminor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_TWELVEMINOR_SHUT = "event_law_addiction_window_twelveminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_TWELVEMINOR_SHOW = "event_law_addiction_prompt_window_twelveminor_show";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_TWELVEMINOR_SHUT = "event_law_addiction_prompt_window_twelveminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_TWELVEMINOR_LEARNED_CLICK = "event_law_addiction_window_twelveminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_TWELVEMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_twelveminor_learned_click";

    /**
     * These names put an underscore between EIGHTEEN and MINOR, but the values do not. The values
     * read eighteenminor, matching the PROMPT constants beside them.
     */
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTEEN_MINOR_SHOW = "event_law_addiction_window_eighteenminor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTEEN_MINOR_SHUT = "event_law_addiction_window_eighteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTEENMINOR_SHOW = "event_law_addiction_prompt_window_eighteenminor_show";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTEENMINOR_SHUT = "event_law_addiction_prompt_window_eighteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTEEN_MINOR_LEARNED_CLICK = "event_law_addiction_window_eighteenminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTEENMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_eighteenminor_learned_click";

    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIME_SHOW = "event_law_addiction_window_playtime_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIME_SHUT = "event_law_addiction_window_playtime_shut";

    /**
     * The two pairs differ only in word order, and their values differ too, so they are four
     * distinct events. Picking the wrong constant of a pair yields a different name.
     */
    public static final String EVENT_LAW_ADDICTION_PLAYTIMEOVER_WINDOW_SHOW = "event_law_addiction_playtimeover_window_show";
    public static final String EVENT_LAW_ADDICTION_PLAYTIMEOVER_WINDOW_SHUT = "event_law_addiction_playtimeover_window_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIMEOVER_SHOW = "event_law_addiction_window_playtimeover_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIMEOVER_SHUT = "event_law_addiction_window_playtimeover_shut";

    public static final String EVENT_LAW_ADDICTION_PAY_CTA_CLICK = "event_law_addiction_pay_cta_click";
    public static final String EVENT_LAW_ADDICTION_INTERCEPT_CTA_CLICK = "event_law_addiction_intercept_cta_click";
    public static final String EVENT_LAW_ADDICTION_INTERCEPT_WINDOW_SHOW = "event_law_addiction_intercept_window_show";
    public static final String EVENT_LAW_ADDICTION_INTERCEPT_WINDOW_SHUT = "event_law_addiction_intercept_window_shut";

    /**
     * As with playtime-over, PAY_WINDOW and WINDOW_PAY are separate pairs with different values.
     */
    public static final String EVENT_LAW_ADDICTION_PAY_WINDOW_SHOW = "event_law_addiction_pay_window_show";
    public static final String EVENT_LAW_ADDICTION_PAY_WINDOW_SHUT = "event_law_addiction_pay_window_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PAY_SHOW = "event_law_addiction_window_pay_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PAY_SHUT = "event_law_addiction_window_pay_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PAY_LEARNED_CLICK = "event_law_addiction_window_pay_learned_click";

    /**
     * TOAST_INPLAY_TIME_SHOW has an underscore inside INPLAY_TIME that its value lacks. It and
     * INPLAYTIME_TOAST_SHOW are distinct names that differ in word order.
     */
    public static final String EVENT_LAW_ADDICTION_TOAST_INPLAY_TIME_SHOW = "event_law_addiction_toast_inplaytime_show";
    public static final String EVENT_LAW_ADDICTION_INPLAYTIME_TOAST_SHOW = "event_law_addiction_inplaytime_toast_show";

    public static final String EVENT_LAW_ADDICTION_WINDOW_INPLAYTIME_SHOW = "event_law_addiction_window_inplaytime_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_INPLAYTIME_SHUT = "event_law_addiction_window_inplaytime_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_INPLAYTIME_LEARNED_CLICK
            = "event_law_addiction_window_inplaytime_learned_click";

    /**
     * PARSE_JSON_ERROR is message text. HTTPS is a scheme prefix, including both slashes, to place
     * before a host.
     */
    public static final String SDK_VERSION = "2.17.2";
    public static final String PARSE_JSON_ERROR = "parse json error";
    public static final String HTTPS = "https://";
}

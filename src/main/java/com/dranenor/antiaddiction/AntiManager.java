/*
 * Runs a game's minor-protection flow as one process-wide instance. init stores the configuration,
 * the activity and the result callback. sendLoginMessage then parses a login reply and either lets
 * play go on, restarting the heartbeat and showing an age-bracket notice for minors, or shows a
 * blocking page. Each page is an int from 1 to 12: createAntiDialog picks the dialog and its
 * analytics event, then hands the confirm button to the countdown, the click wiring and the text
 * builder. The shared isDialogActive flag lets only one blocking page show at a time, and results
 * reach the game as AntiCallBack codes 1000, 1002 and 1003.
 */
package com.dranenor.antiaddiction;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.log.GSLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiManager {
    // anti params
    private int mAge;
    /**
     * Seconds left on the page-3 countdown. Each tick lowers it before the button text is redrawn.
     * It goes back to 11 when the countdown ends, when page 3's button is clicked, and in
     * onDestroy.
     */
    private int mCount = 11;
    // 对话框状态
    private boolean isDialogActive = false;
    // 销毁状态
    private boolean isDestroy = false;
    private String mAppId;
    private boolean mIsRelease = false;
    private String mChannelId;
    private String mAppKey;
    private String mUserId;
    private String mHost;
    /**
     * Kept by onResume and onPause, and init sets isOnResume to true. onResume reads isOnPause to
     * tell a return from a pause apart from a first resume.
     */
    public boolean isOnResume = false;
    public boolean isOnPause = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, so the
     * first getInstance call must come from a thread that has a looper. Its only use here is the
     * 300 ms delay in callBackRunOnUiThread.
     */
    private Handler mHandler = new Handler();
    private AntiCallBack mGlobalCallBack;
    private ActionEventManager mActionEventManager;
    public Activity mActivity;
    // dialogs
    BaseSdkDialog antiDialogOne, antiDialogTwo, antiDialogThree;
    /**
     * Passed, with ANTIADDICTION_SHOW_NAME, to FENLETIX every time createAntiDialog runs, even
     * when the page is then suppressed.
     */
    private static final int ANTIADDICTION_SHOW_CODE = 65;
    public static final String ANTIADDICTION_SHOW_NAME = "method_antiaddiction_show";

    /**
     * The JVM initializes this holder class on the first getInstance call, so the single instance
     * is built lazily and only once, even across threads.
     */
    private static class AntiManagerHolder {
        private static final AntiManager INSTANCE = new AntiManager();
    }

    /**
     * 防沉迷版本号
     *
     * @return 防沉迷SDK版本号
     */
    public String getSdkVersion() {
        // Hard-coded and not taken from AntiConfig.
        return "2.17.2";
    }

    public static AntiManager getInstance() {
        return AntiManagerHolder.INSTANCE;
    }

    private AntiManager() {

    }

    /**
     * Calling this again replaces the activity, the callback and all configuration values. It also
     * builds a fresh ActionEventManager, dropping any one that getActionEventManager created
     * earlier. It sets isOnResume but leaves isOnPause untouched.
     */
    public void init(Activity context, AntiConfig config, AntiCallBack callBack) {
        Logger.showLogI("anti init call");
        mActionEventManager = new ActionEventManager();
        mActivity = context;
        mAppId = config.getAppId();
        mGlobalCallBack = callBack;
        mIsRelease = config.isRelease();
        mChannelId = config.getChannelId();
        mAppKey = config.getAppKey();
        mHost = config.getHost();
        Logger.showLogI("anti init over");
        isOnResume = true;
    }

    public boolean isRelease() {
        return mIsRelease;
    }

    public String getAppId() {
        // This getter and the ones below turn a null or empty field into "" and store that back,
        // so callers never get null. mUserId stays "" until sendLoginMessage finds an id.
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = "";
        }
        return mAppId;
    }

    public String getChannelId() {
        if (TextUtils.isEmpty(mChannelId)) {
            mChannelId = "";
        }
        return mChannelId;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = "";
        }
        return mUserId;
    }

    public String getAppKey() {
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = "";
        }
        return mAppKey;
    }

    public String getHost() {
        if (TextUtils.isEmpty(mHost)) {
            mHost = "";
        }
        return mHost;
    }

    public void setHost(String host) {
        // A null host is accepted here. The next getHost call turns it into "".
        mHost = host;
    }

    /**
     * 解析登录结果，通过扩展字段判断是否过审，扩展中没有pass时默认视为通过
     *
     * @param data 登录回调数据
     */
    public void sendLoginMessage(String data) {
        // The reply must be a JSON object with a "data" object. If "data" is missing, or if any
        // JSONException is thrown here or in checkExtension, the game gets 1000 "anti over" and no
        // page is shown. getGlobalCallBack() is dereferenced with no null check, so init must have
        // run first.
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // Later keys overwrite earlier ones, so sndaId wins over topUserName, which wins
                // over userId. For example, {"userId":"a","topUserName":"b"} leaves mUserId as
                // "b".
                if (dataObject.has("userId")) {
                    mUserId = dataObject.getString("userId");
                }
                if (dataObject.has("topUserName")) {
                    mUserId = dataObject.getString("topUserName");
                }
                if (dataObject.has("sndaId")) {
                    mUserId = dataObject.getString("sndaId");
                }
                checkExtension(dataObject);
            } else {
                getGlobalCallBack().onResult(1000, "anti over");
            }
        } catch (JSONException e) {
            Logger.showLogI("login result json error" + e.getMessage());
            getGlobalCallBack().onResult(1000, "anti over");
        }
    }

    /**
     * 检查扩展字段判断是否过审
     */
    private void checkExtension(JSONObject dataObject) throws JSONException {
        // "extension" holds JSON as a string, so it is read with optString and parsed again. A
        // string that is not valid JSON throws, and sendLoginMessage's catch then sends 1000.
        if (dataObject.has("extension")) {
            String extension = dataObject.optString("extension");
            JSONObject extensionObj = new JSONObject(extension);

            // An absent userAge stays 0, which loginAntiCanPlay puts in the under-8 bracket.
            int age = 0;
            if (dataObject.has("userAge")) {
                age = dataObject.getInt("userAge");
            }
            mAge = age;

            if (extensionObj.has("antiAddiction")) {
                JSONObject antiAddictionObj = extensionObj.getJSONObject("antiAddiction");
                // When "pass" is missing the user is treated as passed.
                boolean pass = true;
                if (antiAddictionObj.has("pass")) {
                    pass = antiAddictionObj.getBoolean("pass");
                }
                if (pass) {
                    loginAntiCanPlay(antiAddictionObj, age);
                } else {
                    loginAntiRejectPlay(antiAddictionObj);
                }
            } else {
                // A reply with an extension but no antiAddiction object ends the flow with 1000
                // and no page, the same as when the extension is missing.
                getGlobalCallBack().onResult(1000, "anti over");
            }
        } else {
            getGlobalCallBack().onResult(1000, "anti over");
        }
    }

    /**
     * 过审通过的情况
     *
     * @param antiAddictionObj 扩展antiAddiction
     * @throws JSONException json异常
     */
    private void loginAntiCanPlay(JSONObject antiAddictionObj, int age) throws JSONException {
        // Read before the callback, so a reply without "adult" fails before 1000 is sent and the
        // caller's catch sends it only once.
        boolean isAdult;
        isAdult = antiAddictionObj.getBoolean("adult");
        getGlobalCallBack().onResult(1000, "anti over");
        // Any running heartbeat is stopped before the adult check, so a repeat login never leaves
        // two running. An adult ends with no heartbeat at all.
        if (AntiHeartbeat.getInstance().isRunning) {
            Logger.showLogD("stop running");
            AntiHeartbeat.getInstance().stop();
        }
        if (!isAdult) {
            Logger.showLogD("start running");
            AntiHeartbeat.getInstance().start();
            // For example, age 14 gives page 11, a missing userAge (0) gives page 9, and an age of
            // 18 or more with adult false starts the heartbeat but shows no page.
            if (age < 8) {
                showAntiPage(9);
            } else if (age >= 8 && age < 12) {
                showAntiPage(10);
            } else if (age >= 12 && age < 16) {
                showAntiPage(11);
            } else if (age >= 16 && age < 18) {
                showAntiPage(12);
            }
        }
    }

    /**
     * 未通过审核的处理
     *
     * @param antiAddictionObj 扩展antiAddiction
     * @throws JSONException json异常
     */
    private void loginAntiRejectPlay(JSONObject antiAddictionObj) throws JSONException {
        // -1 marks an absent key. It falls to the default page 5, like any value outside 1 to 5.
        // For example, strategy_limit 3 gives page 6 and 9 gives page 5.
        int strategyLimit = -1;
        if (antiAddictionObj.has("strategy_limit")) {
            strategyLimit = antiAddictionObj.getInt("strategy_limit");
        }
        Logger.showLogD("strategy_limit： " + strategyLimit);
        if (strategyLimit == 1) {
            showAntiPage(1);
        } else if (strategyLimit == 2) {
            showAntiPage(5);
        } else if (strategyLimit == 3) {
            showAntiPage(6);
        } else if (strategyLimit == 4) {
            showAntiPage(7);
        } else if (strategyLimit == 5) {
            showAntiPage(8);
        } else {
            showAntiPage(5);
        }
    }

    /**
     * 支付回调
     *
     * @param age 年龄
     */
    public void sendPayMessage(int age) {
        // The argument is a bracket code, not years: 1 gives "8", 2 gives "16", 3 gives "18" and 4
        // gives "12". With 0 or any other value both strings stay empty, so the dialog shows only
        // its title and the events carry an empty age_type.
        String switchTips = "";
        String age_type = "";
        switch (age) {
            case 0:
                break;
            case 1:
                switchTips = ResUtils.getString(mActivity, "anti_pay_below_eight_tips");
                age_type = "8";
                break;
            case 2:
                switchTips = ResUtils.getString(mActivity, "anti_pay_below_sixteen_tips");
                age_type = "16";
                break;
            case 3:
                switchTips = ResUtils.getString(mActivity, "anti_pay_below_eighteen_tips");
                age_type = "18";
                break;
            case 4:
                switchTips = ResUtils.getString(mActivity, "anti_pay_below_twelve_tips");
                age_type = "12";
                break;
        }
        callPayDialog(switchTips, age_type);
    }

    /**
     * 开始支付温馨提示弹窗
     *
     * @param switchTips 弹窗内容
     */
    private void callPayDialog(String switchTips, String age_type) {
        // The show event is sent as soon as the dialog appears, before its text is filled in. The
        // click listener captures age_type, so the click and shut events carry the same bracket as
        // the show event. The button only closes the dialog and sends no result to the game.
        AntiBigDialog dialogPayTips = new AntiBigDialog(mActivity);
        dialogPayTips.show();
        sendBaseEvent("event_law_addiction_pay_window_show", "0", createActionMessage(age_type));
        View agreeButton = dialogPayTips.getSureButton();
        TextView content = dialogPayTips.getContentText();
        String thankStr = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString red = new SpannableString(thankStr);
        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        // The title resource is made bold over its whole length, then a newline, then the tips
        // text unstyled.
        red.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStr.length(), flag);
        builder.append(red);
        builder.append("\n");
        SpannableString tipsTitleStr = new SpannableString(switchTips);
        builder.append(tipsTitleStr);
        content.setText(builder);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBaseEvent("event_law_addiction_pay_cta_click", "0", createActionMessage(age_type));
                dialogPayTips.dismiss();
                sendBaseEvent("event_law_addiction_pay_window_shut", "0", createActionMessage(age_type));
            }
        });
        dialogPayTips.show();
    }

    /**
     * 创建带有 age_type 的事件信息
     *
     * @param age_type 年龄类型
     * @return 构建的 map 对象
     */
    public Map<String, Object> createActionMessage(String age_type) {
        // Returns {"$event_resp": {"code": "", "msg": "", "data": {"age_type": age_type}}}. New
        // maps are built on each call, so a caller may change the result freely.
        Map<String, Object> $head_map = new HashMap<>();
        Map<String, Object> $event_resp = new HashMap<>();
        Map<String, String> $data = new HashMap<>();
        $data.put("age_type", age_type);
        $event_resp.put("code", "");
        $event_resp.put("msg", "");
        $event_resp.put("data", $data);
        $head_map.put("$event_resp", $event_resp);
        return $head_map;
    }

    /**
     * 创建空的事件信息
     *
     * @return 构建的 map 对象
     */
    public Map<String, Object> createEmptyMessage() {
        // Same shape as createActionMessage, but "data" is an empty map.
        Map<String, Object> $head_map = new HashMap<>();
        Map<String, Object> $event_resp = new HashMap<>();
        Map<String, Object> $data = new HashMap<>();
        $event_resp.put("code", "");
        $event_resp.put("msg", "");
        $event_resp.put("data", $data);
        $head_map.put("$event_resp", $event_resp);
        return $head_map;
    }

    /**
     * 向渠道回调事件数据
     *
     * @param actionMessage 事件参数
     */
    private void actionEventCall(String eventId, String eventClassify, String actionMessage, String age_type) {
        // Events are dropped when no callback is set. The classification must equal "base" or
        // "account" exactly; any other string is only logged. The global callback is handed to
        // ActionEventManager with the event.
        if (mGlobalCallBack == null) {
            Logger.showLogI("not set action callback");
            return;
        }
        if (eventClassify.equals("base")) {
            getActionEventManager().sendBaseEvent(eventId, age_type, actionMessage, mGlobalCallBack);
        } else if (eventClassify.equals("account")) {
            getActionEventManager().sendAccountEvent(eventId, age_type, actionMessage, mGlobalCallBack);
        } else {
            Logger.showLogI("not action type");
        }
    }

    public ActionEventManager getActionEventManager() {
        // Created lazily, so events can be sent before init. init later replaces this instance
        // with its own.
        if (mActionEventManager == null) {
            mActionEventManager = new ActionEventManager();
        }
        return mActionEventManager;
    }

    public void stopAnti(String reason) {
        // The reason argument is ignored; the call only stops the heartbeat.
        AntiHeartbeat.getInstance().stop();
    }

    /**
     * 埋点事件上报
     *
     * @param itemId 事件id
     */
    public void sendBaseEvent(String itemId, String age_type, String actionMessage) {
        // The String overload goes through actionEventCall, so it is skipped when no callback is
        // set. The Map overload below calls ActionEventManager directly, with no callback check
        // and no callback passed.
        actionEventCall(itemId, "base", age_type, actionMessage);
    }

    /**
     * 埋点事件上报
     *
     * @param itemId        事件id
     * @param age_type      事件age_type
     * @param actionMessage 事件参数
     */
    public void sendBaseEvent(String itemId, String age_type, Map<String, Object> actionMessage) {
        getActionEventManager().sendBaseEvent(itemId, age_type, actionMessage);
    }

    /**
     * @param contents 弹窗提示内容
     */
    public void showToast(final String contents) {
        // Does nothing without an activity or text. The toast is posted to the UI thread, so
        // callers may be on any thread.
        if (mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(contents)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, contents, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 事件回调
     *
     * @param eventId      事件ID
     * @param actionResult 事件回调内容
     */
    public void callBackRunOnUiThread(final int eventId, final String actionResult) {
        // With no callback the result is dropped. Otherwise it waits 300 ms on mHandler, then
        // moves to the UI thread. In every click path the dismiss() that comes before this call is
        // therefore already requested when the game receives the code. mActivity is read when the
        // delayed runnable runs, not at call time.
        if (mGlobalCallBack == null) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGlobalCallBack.onResult(eventId, actionResult);
                    }
                });
            }
        }, 300);
    }

    public AntiCallBack getGlobalCallBack() {
        return mGlobalCallBack;
    }

    public void showAntiPage(final int dataMessage) {
        // mActivity must already be set by init. Building and showing the dialog happens on the UI
        // thread, so this can be called from the login or heartbeat path on any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAntiDialog(dataMessage);
            }
        });
    }

    public void onResume() {
        isOnResume = true;
        // The heartbeat only fires on a return from onPause while it is running. The first
        // onResume after init does not fire it, because init never sets isOnPause. isOnPause is
        // cleared afterwards, so a second onResume without a pause does not fire it again.
        if (isOnPause && AntiHeartbeat.getInstance().isRunning) {
            AntiHeartbeat.getInstance().heartbeat();
        }
        isOnPause = false;
    }

    public void onPause() {
        // onResume uses isOnPause to tell a return from background apart from a first resume.
        isOnPause = true;
        isOnResume = false;
    }

    public void createAntiDialog(int dataMessage) {
        // The "shown" notice goes to FENLETIX before the active-dialog check, so it fires even when
        // the new page is suppressed.
        FENLETIX.getInstance().onSuccessListenerResult(ANTIADDICTION_SHOW_CODE, ANTIADDICTION_SHOW_NAME, "防沉迷界面被显示");
        // 如果dialog弹出就不弹出新的dialog
        if (isDialogActive) {
            return;
        }
        BaseSdkDialog antiDialog = null;
        // Pages 1 and 3 to 8 set isDialogActive, which blocks every later page until their button
        // clears it. Pages 9 to 12 leave it false, so an intercept page can still appear over an
        // age notice. Page 2 only toasts, sends its event and returns before any dialog code runs.
        // Page 4 sends no show event here.
        switch (dataMessage) {
            case 1:
                isDialogActive = true;
                // 登录未过审才按照这种弹出
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("law"));
                break;
            case 2:
                showToast(ResUtils.getString(mActivity, "anti_page_time_has_thirty_minute"));
                sendBaseEvent("event_law_addiction_inplaytime_toast_show", "0", createEmptyMessage());
                isDialogActive = false;
                return;
            case 3:
                isDialogActive = true;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_playtimeover_window_show", "0", createEmptyMessage());
                break;
            case 4:
                isDialogActive = true;
                antiDialog = new AntiBigDialog(mActivity);
                break;
            case 5:
                isDialogActive = true;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("18"));
                break;
            case 6:
                isDialogActive = true;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("16"));
                break;
            case 7:
                isDialogActive = true;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("12"));
                break;
            case 8:
                isDialogActive = true;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("8"));
                break;
            case 9:
                isDialogActive = false;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("8"));
                break;
            case 10:
                isDialogActive = false;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("12"));
                break;
            case 11:
                isDialogActive = false;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("16"));
                break;
            case 12:
                isDialogActive = false;
                antiDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("18"));
                break;
        }
        // The dialog is shown before it is configured. Its sure button then goes to the countdown
        // (which acts only for page 3), the click listener and the content setter, in that order.
        final BaseSdkDialog temDialog = antiDialog;
        temDialog.show();
        SupremeCustomButton agreeButton = temDialog.getSureButton();
        antiAddtiction3Countdown(dataMessage, agreeButton, temDialog);
        setOnClickListener(dataMessage, agreeButton, temDialog);
        setDialogContent(dataMessage, temDialog, agreeButton);
    }

    /**
     * 防沉弹窗3倒计时
     *
     * @param dataMessage 弹窗标示不同参数
     */
    private void antiAddtiction3Countdown(int dataMessage, TextView agreeButton, BaseSdkDialog temDialog) {
        // Trace from mCount 11: after 1 s the runnable lowers it to 10, reschedules itself and
        // sends what=10, so the button reads "text（10秒）". The ticks go on down to 1. About 10 s
        // in, the next tick gives 0 and does not reschedule. The handler then gets what=0 and
        // dismisses the page, clears the flag, stops the heartbeat, resets mCount to 11, sends the
        // shut event and sends 1002 "exitGame".
        if (dataMessage == 3) {
            final String buttonText = ResUtils.getString(mActivity, "anti_page_content_login_small_button_text");
            // Bound to the main looper, so the dialog and the button are touched on the UI thread
            // even though the ticks post themselves.
            final Handler handler = new Handler(mActivity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Logger.showLogD("msg.what=" + msg.what);
                    if (msg.what == 0) {
                        temDialog.dismiss();
                        isDialogActive = false;
                        AntiHeartbeat.getInstance().stop();
                        mCount = 11;
                        sendBaseEvent("event_law_addiction_playtimeover_window_shut", "0", createEmptyMessage());
                        callBackRunOnUiThread(1002, "exitGame");
                    } else {
                        // Reads the field mCount at handling time, not msg.what, so the text
                        // follows the latest count.
                        if (mCount <= 0) {
                            agreeButton.setText(buttonText);
                        } else {
                            agreeButton.setText(buttonText + "（" + mCount + "秒）");
                        }
                    }
                }
            };
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCount--;
                    // 销毁后直接返回
                    if (isDestroy) {
                        // isDestroy is set by page 3's click. The pending tick sees it, clears it
                        // so the next countdown can run, and returns without rescheduling or
                        // sending a message. This stops the handler from closing the page and
                        // sending 1002 a second time.
                        isDestroy = false;
                        return;
                    }
                    if (mCount > 0) {
                        handler.postDelayed(this, 1000);
                    }
                    Message msg = Message.obtain();
                    msg.what = mCount;
                    handler.sendMessage(msg);
                }
            }, 1000);
        }
    }

    /**
     * 设置弹窗确认按键的点击处理
     *
     * @param dataMessage 弹窗标识部分参数来源
     * @param agreeButton 弹窗确认按键
     * @param temDialog   弹窗
     */
    @SuppressWarnings("all")
    private void setOnClickListener(final int dataMessage, TextView agreeButton, final BaseSdkDialog temDialog) {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each path that closes a page clears isDialogActive, so the next page can show.
                // The order is the click event, dismiss, the flag, the shut event, then any
                // delayed result: page 1 sends 1003 "switch account", page 3 sends 1002
                // "exitGame", and pages 5 to 8 send 1003 "logout". Pages 4 and 9 to 12 only close
                // the page.
                switch (dataMessage) {
                    case 1:
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("law"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("law"));
                        // 登录未过审点击我知道了会触发切换账号
                        callBackRunOnUiThread(1003, "switch account");
                        break;
                    case 2:
                        break;
                    case 3:
                        sendBaseEvent("event_law_addiction_quit_click", "0", createEmptyMessage());
                        temDialog.dismiss();
                        // Same shutdown as the countdown reaching zero, done at once when the user
                        // clicks.
                        AntiHeartbeat.getInstance().stop();
                        isDialogActive = false;
                        // 重置倒计时
                        mCount = 11;
                        sendBaseEvent("event_law_addiction_playtimeover_window_shut", "0", createEmptyMessage());
                        callBackRunOnUiThread(1002, "exitGame");
                        // 倒计时循环终止标志
                        isDestroy = true;
                        break;
                    case 4:
                        // This String overload with "" goes through actionEventCall, unlike the
                        // Map calls in the other cases.
                        sendBaseEvent("event_law_addiction_window_pay_learned_click", "0", "");
                        temDialog.dismiss();
                        isDialogActive = false;
                        break;
                    case 5:
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("18"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("18"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 6:
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("16"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("16"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 7:
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("12"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("12"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 8:
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("8"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("8"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 9:
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("8"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("8"));
                        break;
                    case 10:
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("12"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("12"));
                        break;
                    case 11:
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("16"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("16"));
                        break;
                    case 12:
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("18"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("18"));
                        break;
                }
            }
        });
    }

    /**
     * 设置弹窗文本内容
     *
     * @param dataMessage 弹窗标识部分参数来源
     */
    @SuppressWarnings("all")
    private void setDialogContent(int dataMessage, BaseSdkDialog temDialog, TextView agreeButton) {
        // Most pages start with the bold title line and a newline, then one body string. The
        // builder keeps the spans, so setText shows the styling.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        switch (dataMessage) {
            case 1:
                String thankStr = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString red = new SpannableString(thankStr);
                int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
                red.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStr.length(), flag);
                builder.append(red);
                builder.append("\n");
                String tips = ResUtils.getString(mActivity, "anti_page_login_reject_all_age_18");
                SpannableString blue = new SpannableString(tips);

                int color = ResUtils.getColorValue(mActivity, "anti_content_text_color");

                // 99 and 129 are fixed character offsets into this resource string. setSpan throws
                // IndexOutOfBoundsException if the string is shorter than 129 characters, so any
                // change to the text must keep the range valid. The same rule holds for the
                // offsets in cases 3 and 9 to 12, each paired with its own string.
                blue.setSpan(new ForegroundColorSpan(color), 99, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(blue);

                break;
            case 3:
                String confirmText = ResUtils.getString(mActivity, "anti_page_content_login_small_button_text");
                // The plain button text shows only until the countdown's first tick, 1 s later,
                // which adds the remaining seconds.
                agreeButton.setText(confirmText);

                String title = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redTitle = new SpannableString(title);
                redTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redTitle);
                builder.append("\n");

                String exitTips = ResUtils.getString(mActivity, "anti_page_exit_game_tips");
                SpannableString blueExit = new SpannableString(exitTips);
                int colorExit = ResUtils.getColorValue(mActivity, "anti_content_text_color");

                blueExit.setSpan(new ForegroundColorSpan(colorExit), 99, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(blueExit);
                break;
            case 4:
                // Page 4 has no title line, and a blank line separates the two pay texts.
                builder.append(ResUtils.getString(mActivity, "anti_page_content_pay_middle_tips_text"));
                builder.append("\n");

                builder.append("\n");
                builder.append(ResUtils.getString(mActivity, "anti_page_content_pay_bottom_tips_text"));
                break;
            case 5:
                // Pages 5 to 8 differ only in the rejection string key (age_18, age_16, age_12,
                // age_8). The rejection text and the closing text are appended with no newline
                // between them.
                String thankStrBelow = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redThank = new SpannableString(thankStrBelow);
                redThank.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrBelow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redThank);
                builder.append("\n");
                String thankStrBelowfirst = ResUtils.getString(mActivity, "anti_page_simple_first_thanks");
                builder.append(thankStrBelowfirst);
                builder.append("\n");
                String thankStrBelowsecond = ResUtils.getString(mActivity, "anti_page_first_thanks");
                builder.append(thankStrBelowsecond);
                builder.append("\n");
                String donotplay = ResUtils.getString(mActivity, "anti_page_login_reject_age_18");
                builder.append(donotplay);
                String endthank = ResUtils.getString(mActivity, "anti_page_end_thanks");
                builder.append(endthank);
                break;
            case 6:
                String thankStrBelowsix = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redThankBelow = new SpannableString(thankStrBelowsix);
                redThankBelow.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrBelowsix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redThankBelow);
                builder.append("\n");
                String thankStrBelowfirstsix = ResUtils.getString(mActivity, "anti_page_simple_first_thanks");
                builder.append(thankStrBelowfirstsix);
                builder.append("\n");
                String thankStrBelowseconsix = ResUtils.getString(mActivity, "anti_page_first_thanks");
                builder.append(thankStrBelowseconsix);
                builder.append("\n");
                String donotplaysix = ResUtils.getString(mActivity, "anti_page_login_reject_age_16");
                builder.append(donotplaysix);
                String endthanksix = ResUtils.getString(mActivity, "anti_page_end_thanks");
                builder.append(endthanksix);
                break;
            case 7:
                String thankStrBelowseven = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redThankBelowseven = new SpannableString(thankStrBelowseven);
                redThankBelowseven.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrBelowseven.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redThankBelowseven);
                builder.append("\n");
                String thankStrBelowfirstseven = ResUtils.getString(mActivity, "anti_page_simple_first_thanks");
                builder.append(thankStrBelowfirstseven);
                builder.append("\n");
                String thankStrBelowfirstseventsh = ResUtils.getString(mActivity, "anti_page_first_thanks");
                builder.append(thankStrBelowfirstseventsh);
                builder.append("\n");
                String donotplayseven = ResUtils.getString(mActivity, "anti_page_login_reject_age_12");
                builder.append(donotplayseven);
                String endthankseven = ResUtils.getString(mActivity, "anti_page_end_thanks");
                builder.append(endthankseven);
                break;
            case 8:
                String thankStrBelowsieven = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redThankBelowsieven = new SpannableString(thankStrBelowsieven);
                redThankBelowsieven.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrBelowsieven.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redThankBelowsieven);
                builder.append("\n");
                String thankStrBelowfirstsieven = ResUtils.getString(mActivity, "anti_page_simple_first_thanks");
                builder.append(thankStrBelowfirstsieven);
                builder.append("\n");
                String thankStrBelowfirstsivenny = ResUtils.getString(mActivity, "anti_page_first_thanks");
                builder.append(thankStrBelowfirstsivenny);
                builder.append("\n");
                String donotplaysieven = ResUtils.getString(mActivity, "anti_page_login_reject_age_8");
                builder.append(donotplaysieven);
                String endthanksieven = ResUtils.getString(mActivity, "anti_page_end_thanks");
                builder.append(endthanksieven);
                break;
            case 9:
                String thankStrTwo = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redTwo = new SpannableString(thankStrTwo);
                redTwo.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redTwo);
                builder.append("\n");
                String BlueTwo = ResUtils.getString(mActivity, "anti_page_login_reject_age_below_8");
                SpannableString blueAddictionTwo = new SpannableString(BlueTwo);
                int colorTwo = ResUtils.getColorValue(mActivity, "anti_content_text_color");
                blueAddictionTwo.setSpan(new ForegroundColorSpan(colorTwo), 95, 126, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(blueAddictionTwo);
                break;
            case 10:
                String thankStrThree = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redThree = new SpannableString(thankStrThree);
                redThree.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redThree);
                builder.append("\n");
                String BlueThree = ResUtils.getString(mActivity, "anti_page_login_reject_age_below_12");
                SpannableString blueAddictionThree = new SpannableString(BlueThree);
                int colorThree = ResUtils.getColorValue(mActivity, "anti_content_text_color");
                blueAddictionThree.setSpan(new ForegroundColorSpan(colorThree), 101, 132, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(blueAddictionThree);
                break;
            case 11:
                String thankStrFour = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redFour = new SpannableString(thankStrFour);
                redFour.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrFour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redFour);
                builder.append("\n");
                String BlueFour = ResUtils.getString(mActivity, "anti_page_login_reject_age_below_16");
                SpannableString blueAddictionFour = new SpannableString(BlueFour);
                int colorFour = ResUtils.getColorValue(mActivity, "anti_content_text_color");
                blueAddictionFour.setSpan(new ForegroundColorSpan(colorFour), 102, 133, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(blueAddictionFour);
                break;
            case 12:
                String thankStrFive = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
                SpannableString redFive = new SpannableString(thankStrFive);
                redFive.setSpan(new StyleSpan(Typeface.BOLD), 0, thankStrFive.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(redFive);
                builder.append("\n");
                String BlueFive = ResUtils.getString(mActivity, "anti_page_login_reject_age_below_18");
                SpannableString blueAddictionFive = new SpannableString(BlueFive);
                int colorFive = ResUtils.getColorValue(mActivity, "anti_content_text_color");
                blueAddictionFive.setSpan(new ForegroundColorSpan(colorFive), 101, 132, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(blueAddictionFive);
                break;
        }
        TextView content = temDialog.getContentText();
        String contentText = builder.toString();
        // Logs the plain text of the content. The styled builder itself is what goes into the
        // TextView.
        GSLogger.d("GSAntiAddiction", contentText);
        content.setText(builder);
    }

    public void onDestroy() {
        // Resets the countdown so the next page 3 starts again from 11 and tears down the
        // heartbeat. The singleton's other state, including isDialogActive, is kept.
        mCount = 11;
        AntiHeartbeat.getInstance().destroy();
    }

    public void callAnti(int isLogin) {

    }
}

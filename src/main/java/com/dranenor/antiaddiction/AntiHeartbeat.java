/*
 * Runs a repeating task on a single-thread scheduler in one of two modes. With a nonzero duration,
 * it counts locally from start, shows page 2 once at the half-way point, then shows page 3 and
 * destroys itself. With a zero duration, each tick posts a signed heartbeat and picks a page from
 * the server reply through AntiManager. start, stop and destroy guard on isRunning so that only
 * one task is active per instance.
 */
package com.dranenor.antiaddiction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiHeartbeat {
    /**
     * One thread runs every tick, so two ticks never overlap.
     */
    private final ScheduledExecutorService mScheduler;
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Zero means unset. start replaces it with COMMON_TIME, so an instance without an interval
     * ticks every 10 seconds.
     */
    private long mIntervalMillis = 0;
    /**
     * Also used as the initial delay in start, so the first tick comes 10 seconds after start
     * whatever the interval is.
     */
    private static final long COMMON_TIME = 10*1000;
    /**
     * A nonzero value selects the local countdown mode; zero selects server heartbeats.
     */
    private long mDurationMillis = 0;
    private static final int CODE_ZERO = 0;
    private static final int CODE_ONE = 1;
    private static final int CODE_TWO = 2;
    private static final String ROUTER = "/wapi/v1/aas/heartbeat";
    /**
     * Reset by start, so each run measures from its own start and shows the half-way page at most
     * once.
     */
    private long mStartTime;
    private boolean mHalfPageShown;
    public boolean isRunning;

    private static class AntiHeartbeatHolder {
        /**
         * The shared instance is built with the no-argument constructor, so its duration is 0 and
         * it runs in heartbeat mode.
         */
        private static final AntiHeartbeat INSTANCE = new AntiHeartbeat();
    }

    public AntiHeartbeat(long intervalMillis, long durationMillis) {
        mIntervalMillis = intervalMillis;
        mDurationMillis = durationMillis;
        mScheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public AntiHeartbeat() {
        mScheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public static AntiHeartbeat getInstance() {
        return AntiHeartbeatHolder.INSTANCE;
    }

    public void start() {
        // A second start while running is ignored rather than scheduling a second task.
        if (isRunning) {
            Logger.showLogI("AntiHeartbeat is already running.");
            return;
        }
        isRunning = true;
        if (mIntervalMillis == 0) {
            mIntervalMillis = COMMON_TIME;
        }

        mStartTime = System.currentTimeMillis();
        mHalfPageShown = false;
        if (mScheduledFuture != null && !mScheduledFuture.isCancelled()) {
            mScheduledFuture.cancel(true);
            isRunning = false;
        }
        mScheduledFuture = mScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (mDurationMillis != 0) {
                    long runTime = System.currentTimeMillis() - mStartTime;
                    Logger.showLogD("heart call running"+mDurationMillis+"---"+runTime);
                    // Example with a duration of 60000: page 3 appears once runTime reaches 60000.
                    // Page 2 appears once, on the first tick at or after 30000.
                    if (runTime >= mDurationMillis) {
                        AntiManager.getInstance().showAntiPage(3);
                        // destroy cancels this future from inside its own tick and clears
                        // isRunning. No later tick shows a page, and a later start can schedule a
                        // fresh run.
                        AntiHeartbeat.this.destroy();
                    } else if (!mHalfPageShown && runTime >= mDurationMillis/2) {
                        mHalfPageShown = true;
                        AntiManager.getInstance().showAntiPage(2);
                    }
                } else {
                    Logger.showLogD("begin heat beat");
                    heartbeat();
                }
            }
        }, COMMON_TIME, mIntervalMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (!isRunning) {
            Logger.showLogI("AntiHeartbeat is not running.");
            return;
        }
        mScheduledFuture.cancel(true);
        isRunning = false;
        Logger.showLogI("AntiHeartbeat stopped.");
    }

    public void heartbeat() {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", AntiManager.getInstance().getAppId());
        map.put("channel_id", AntiManager.getInstance().getChannelId());
        map.put("uid", AntiManager.getInstance().getUserId());
        // The sign is computed over app_id, channel_id and uid before being put in, so the map
        // being hashed never contains the sign itself.
        map.put("sign", EncryptUtils.encryptMd5(map, AntiManager.getInstance().getAppKey()));
        HttpHelper.getInstance().postHeart(ROUTER, map, new PackNetCallBack() {

            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                Logger.showLogD(jsonObject.toString());
                int code = jsonObject.getInt("code");
                // Only a code of exactly 200 proceeds. Any other code, or a reply without data,
                // shows nothing.
                if (code != CODE_ONE * 200) {
                    return;
                }
                if (jsonObject.has("data")) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    // A missing pass counts as false, which takes the exit branch below.
                    boolean isPass = false;
                    if (object.has("pass")) {
                        isPass = object.getBoolean("pass");
                    }
                    // A passing reply without status keeps -1 and shows no page. Status 1 shows
                    // page 2, and status 2 shows page 3.
                    int status = -1;
                    if (isPass) {
                        if (object.has("status")) {
                            status = object.getInt("status");
                        }
                        //提示 返回关闭
                        if (status == CODE_ONE) {
                            AntiManager.getInstance().showAntiPage(2);
                        } else if (status == CODE_TWO) {
                            //提示没有时间了 点击确认退出游戏
                            Logger.showLogD("isOnResume="+AntiManager.getInstance().isOnResume);
                            // Page 3 is skipped, not queued, while isOnResume is false; the next
                            // tick asks the server again.
                            if (AntiManager.getInstance().isOnResume) {
                                AntiManager.getInstance().showAntiPage(3);
                            }
                        }
                    } else {
                        //提示退出游戏 点确认退出游戏
                        Logger.showLogD("isOnResume="+AntiManager.getInstance().isOnResume);
                        // For example, code 200 with data {pass:false} shows page 3 only when
                        // isOnResume is true.
                        if (AntiManager.getInstance().isOnResume) {
                            AntiManager.getInstance().showAntiPage(3);
                        }
                    }
                }
            }

            @Override
            public void failed(int code, String message) {
                // A failed request is only logged. The schedule keeps running, so the next tick
                // retries.
                Logger.showLogD("code="+code+"__message="+message);
            }
        });
    }


    /**
     * Unlike stop, this does nothing and logs nothing when the heartbeat is not running.
     */
    public void destroy() {
        if (isRunning) {
            mScheduledFuture.cancel(true);
            isRunning = false;
        }
    }
}

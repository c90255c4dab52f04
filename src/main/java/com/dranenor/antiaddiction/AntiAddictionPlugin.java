/*
 * Connects FENLETIX to AntiManager. initAntiAddiction builds an AntiConfig from the SDK's ids and
 * host params, registers the result callback, and then hooks the activity lifecycle events.
 * updateAntiAddiction stores the login data and sends it for checking; the callback later reports
 * that same stored data as the login result. AntiManager's result codes map to a login success
 * (0), a logout (4) or the app being killed; any other code is only logged.
 */
package com.dranenor.antiaddiction;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.FENLETIXEnvironmentMode;
import com.gs.sdk.plugin.api.IAntiAddiction;
import com.gs.sdk.utils.GSActivityUtils;

/**
 * Anti-addiction plugin (type 18 in sdk_plugins.xml): drives AntiManager with FENLETIX's ids and
 * activity events, and turns its callback codes into SDK results.
 */
public class AntiAddictionPlugin implements IAntiAddiction {

    /** One instance, so a repeated init does not register the activity events twice. */
    private static final ActivityCallbackAdapter ACTIVITY_CALLBACK = new ActivityCallbackAdapter() {
        // Each hook only forwards to the AntiManager singleton. The adapter is registered at the
        // end of initAntiAddiction, after AntiManager.init has run.
        @Override
        public void onResume() {
            AntiManager.getInstance().onResume();
        }

        @Override
        public void onPause() {
            AntiManager.getInstance().onPause();
        }

        @Override
        public void onDestroy() {
            AntiManager.getInstance().onDestroy();
        }
    };

    /** The login data being checked; reported as the login result once AntiManager lets it pass. */
    private String loginParams;

    @Override
    public void initAntiAddiction() {
        FENLETIX sdk = FENLETIX.getInstance();
        AntiConfig config = new AntiConfig(sdk.getCommonAppId(),
                sdk.getEnvironmentMode() == FENLETIXEnvironmentMode.PRODUCTION,
                sdk.getChannelStoreId(), sdk.getAppKey(),
                HostUtil.getInstance().getHostParams("antiAddictionSdk").getString("antiAddictionDomain"));
        AntiManager.getInstance().init(sdk.getContext(), config, new AntiCallBack() {
            @Override
            public void onResult(int code, String message) {
                Logger.showLogI("anti callback " + code + " " + message);
                // loginParams is read when the callback fires, not when the callback is created.
                // It therefore reports the params of the latest updateAntiAddiction call, or null
                // if none has come yet.
                if (code == AntiConstants.ANTI_SUCCESS) {
                    FENLETIX.getInstance().onSuccessListenerResult(0, "method_login", loginParams);
                } else if (code == AntiConstants.ANTI_LOGOUT) {
                    FENLETIX.getInstance().onSuccessListenerResult(4, "method_logout", message);
                } else if (code == AntiConstants.ANTI_EXIT_GAME) {
                    // Every activity is finished before System.exit(0) ends the process, so
                    // nothing after these lines runs.
                    GSActivityUtils.finishAllActivities();
                    System.exit(0);
                }
            }
        });
        sdk.setActivityCallback(ACTIVITY_CALLBACK);
    }

    @Override
    public void updateAntiAddiction(String params) {
        loginParams = params;
        AntiManager.getInstance().sendLoginMessage(params);
    }

    @Override
    public void stopAntiAddiction(String userId) {
        AntiManager.getInstance().stopAnti(userId);
    }

    /** params: the pay age bucket of AntiConstants (1 below 8, 2 below 16, 3 below 18, 4 below 12). */
    @Override
    public void payAntiAddiction(String params) {
        try {
            // For example, "2" is sent as bucket 2. A value such as "abc", or null, makes parseInt
            // throw NumberFormatException; it is only logged and nothing is sent.
            AntiManager.getInstance().sendPayMessage(Integer.parseInt(params));
        } catch (NumberFormatException e) {
            Logger.showLogI("pay anti params not a bucket: " + params);
        }
    }
}

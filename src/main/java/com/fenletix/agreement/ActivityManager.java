/*
 * Static, lock-guarded registry of live activities; getMainActivity matches them against the class
 * name that AgreementUtils supplies.
 */
package com.fenletix.agreement;

import android.app.Activity;

import com.fenletix.agreement.utils.AgreementUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Live activities, filled by AgreementApplication's lifecycle callbacks. The main activity is the
 * live one whose class is named in fenletix_agreement_main_view.properties.
 */
public class ActivityManager {

    /**
     * All three methods share this list and are synchronized on the class, so adds, removes and
     * lookups never interleave.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Returns the earliest-added live activity whose class name equals the configured one. Returns
     * null when none matches or when no name is configured, since equals(null) is false.
     */
    public static synchronized Activity getMainActivity() {
        String mainName = AgreementUtils.getInstance().getGameMainActivity();
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(mainName)) {
                return activity;
            }
        }
        return null;
    }
}

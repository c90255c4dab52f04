/*
 * Answers two device questions from system services: the name of the process with a given pid, and
 * whether the device currently has a usable network connection. Both methods are static and read
 * fresh state from the passed Context on every call, caching nothing.
 */
package com.fenletix.client.android.analytics.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;

public class GSAnalyticsDeviceUtils {


    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Stays null when the activity service is unavailable, so the method returns null exactly
        // as it does for an unmatched pid.
        List<ActivityManager.RunningAppProcessInfo> runningApps = null;
        if (am != null) {
            runningApps = am.getRunningAppProcesses();
        }
        if (runningApps == null) {
            return null;
        }
        // Returns the name of the first entry with a matching pid; if no running-process entry
        // matches, the loop ends and null is returned.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the active network counts only when the system has validated it, so a
        // network that is connected but not validated, for instance behind a sign-in page, gives
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();

            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            Context      applicationContext = context;
            ConnectivityManager connMgr        = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Before API 23 the older NetworkInfo API is used, and having no active network yields
            // false.
            NetworkInfo        networkInfo     = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                return networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }

    }


}

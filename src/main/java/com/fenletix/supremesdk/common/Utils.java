/*
 * Static device and request helpers: the local IPv4 address, device model, app version name, asset
 * text, dp conversion and keyboard hiding. It also holds the parts of request signing: sortMap
 * orders the parameters, and getSign joins them with the secret for the caller to hash.
 */
package com.fenletix.supremesdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenletix.core.util.pack.PackUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class Utils {

    /**
     * First IPv4 address of the device that is not a loopback address, "" when there is none.
     */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, and
            // the first match wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any error is logged and the method falls through to "".
            Logger.showLogD("get ip error:" + e.getMessage());
        }
        return "";
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getVerName(Context context) {
        try {
            // versionName is null when the manifest sets none, so null is mapped to "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Company tag; it prefixes the history key of the old V2 version.
     */
    public static String getCompanyName() {
        return "fenletix";
    }

    /**
     * The whole asset as UTF-8 text, "" when it can't be read.
     */
    public static String readAssetFile(Context context, String path) {
        String text = PackUtils.readAsset(context, path);
        if (text == null) {
            Logger.showLogD("read asset error:" + path);
            return "";
        }
        return text;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input service means nothing happens.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A copy with the keys in ascending order.
     */
    public static Map<String, String> sortMap(Map<String, String> map) {
        // Keys follow natural String order, so uppercase sorts first: "a" and "B" come out as "B",
        // "a". A null key throws.
        return new TreeMap<>(map);
    }

    /**
     * "k=v" of each entry in the map's order, no separator, then the secret; the caller hashes it.
     */
    public static String getSign(Map<String, String> map, String secret) {
        // Pass sortMap's result here to get a stable order, e.g. {a=1, b=2} with secret s gives
        // "a=1b=2s".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A null value is appended as "null".
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.append(secret).toString();
    }
}

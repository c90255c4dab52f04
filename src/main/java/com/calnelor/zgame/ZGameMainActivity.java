/*
 * Game activity that logs launch events around the inherited onCreate and keeps a per-install
 * device token. Each launch time is stored in the zgame preferences and compared with the previous
 * one, which selects a start or restart event. reportEvent stamps each event with the token and
 * app version and logs it as JSON. The token, version and preferences handle are created lazily
 * and cached in fields. httpEvent can POST a JSON string with five-second timeouts.
 */
package com.calnelor.zgame;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenletix.unity.GSMainActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import org.json.JSONObject;

public class ZGameMainActivity extends GSMainActivity {
    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    private int timeOut = 5000;
    private SharedPreferences sharedPreferences;
    private String versionName;

    private String cachedToken;

    /**
     * Returns the milliseconds since the previously stored launch and stores now in its place. On
     * first launch the stored value is 0, so the result is the whole epoch time. A clock set
     * backwards is clamped to 0, and any exception also yields 0.
     */
    private long checkStartTime() {
        long reStart = 0;
        try {
            if (sharedPreferences == null) {
                sharedPreferences = getSharedPreferences("zgame", 0);
            }
            long lastStartTime = sharedPreferences.getLong("startTime", 0);
            long now = System.currentTimeMillis();
            sharedPreferences.edit().putLong("startTime", now).apply();
            reStart = now - lastStartTime;
            if (reStart < 0) {
                reStart = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStart;
    }

    private String getVersion() {
        if (versionName == null) {
            try {
                String pkName = this.getPackageName();
                // If this lookup fails, versionName stays null and the next call tries again.
                versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    private void httpEvent(String url, String str) throws UnsupportedEncodingException {
        Log.d("ZTest", "send:\n" + str);
        // Encoding happens before any connection opens. An unsupported charset therefore reaches
        // the caller, while every later failure is only printed.
        byte[] data = str.getBytes("utf-8");
        long s = System.currentTimeMillis();
        HttpURLConnection urlConnection = null;
        try {
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setConnectTimeout(timeOut);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setReadTimeout(timeOut);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset-UTF-8");
            urlConnection.connect();
            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(outputStream);
            out.write(data);
            out.flush();
            outputStream.close();
            out.close();

            String result;
            if (urlConnection.getResponseCode() == 200) {
                InputStream in = urlConnection.getInputStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));

                String lines;
                // Lines are joined without separators, so line breaks in the body are lost.
                while ((lines = reader.readLine()) != null) {
                    sb.append(lines);
                }

                reader.close();
                result = "result:\n" + sb.toString();
            } else {
                result = "fail:\n" + urlConnection.getResponseCode();
            }
            Log.d("ZTest", result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // Runs after success and failure alike.
                urlConnection.disconnect();
            }

        }
    }

    private String randomString(int len) {
        SecureRandom random = new SecureRandom();
        String CHAR_STR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(CHAR_STR.charAt(random.nextInt(CHAR_STR.length())));
        return sb.toString();
    }

    private void reportEvent(String eventId, String param1, String param3) {
        try {
            JSONObject jsobject = new JSONObject();
            jsobject.put("device_id", getToken());
            jsobject.put("app_id", "10500081");
            jsobject.put("event_id", eventId);
            jsobject.put("start_time", System.currentTimeMillis());
            jsobject.put("param1", param1);
            jsobject.put("param2", getVersion());
            jsobject.put("param3", param3);
            // The event is only written to the debug log.
            Log.d("ZTest", jsobject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the token once from preferences, or generates and saves a 32-character one when it is
     * absent or empty. It is then cached, so every later call returns the same value.
     */
    public String getToken() {
        if (cachedToken == null) {
            if (sharedPreferences == null) {
                sharedPreferences = getSharedPreferences("zgame", 0);
            }
            cachedToken = sharedPreferences.getString("token", "");
            if (TextUtils.isEmpty(cachedToken)) {
                cachedToken = randomString(32);
                sharedPreferences.edit().putString("token", cachedToken).apply();
            }
        }
        return cachedToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long reStart = checkStartTime();
        // For example, a relaunch 3200 ms after the last one reports 30011 with "3200". A first
        // launch, or a gap of 0 or at least 5000 ms, reports 30000.
        if (reStart > 0 && reStart < 5000) {
            reportEvent("30011", "onCreateReStart", reStart + "");
        } else {
            reportEvent("30000", "onCreateStart", "");
        }
        // Start and end events bracket the base activity's onCreate.
        super.onCreate(savedInstanceState);
        reportEvent("30010", "onCreateEnd", "");
    }
}

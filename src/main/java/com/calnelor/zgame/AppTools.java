/*
 * Static helpers for the Unity side of the game. Most of them fetch the current Unity activity
 * through getActivity and use it to show a toast, read the device token, measure the notch, quit
 * or schedule a restart. The notch query runs on the UI thread and, when a cutout exists, reports
 * its size to Unity as a JSON message.
 */
package com.calnelor.zgame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTools {
	/**
	 * Cached after the first successful lookup and never refreshed, so later calls keep returning
	 * that same activity.
	 */
	private static Activity _unityActivity = null;

	/**
	 * For an 80 by 100 notch this sends command=safeArea, x=80, y=100 and fixed w=-1, h=-1 to
	 * UnityAgent's NativeToUnity method. If a JSONException occurs, nothing is sent.
	 */
	private static final void OnNotchFit(int w, int h)
	{
		Log.w("DebugSDK", "AndroidBridge LogStep: OnNotchFit x=" + w + " y=" +h);
        JSONObject rest = new JSONObject();
        try {
            rest.put("command", "safeArea");
            rest.put("x", w);
            rest.put("y", h);
            rest.put("w", -1);
            rest.put("h", -1);

            UnityPlayer.UnitySendMessage("UnityAgent", "NativeToUnity", rest.toString());
        } catch (JSONException e) {
		}
    }

	// 1. 反射获取unity工程的activity
	static Activity getActivity() {
		if (null == _unityActivity) {
			try {
				Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
				Field currentActivityField = clazz.getDeclaredField("currentActivity");
				// If the field is still null, the cache stays empty and the lookup is repeated on
				// the next call.
				_unityActivity = (Activity) currentActivityField.get(clazz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return _unityActivity;
	}

	public static String getActivityToken(){
		// Requires the Unity activity to be a ZGameMainActivity, and returns an empty string when
		// no activity was found.
		ZGameMainActivity activity = (ZGameMainActivity)getActivity();
		if(activity != null){
			return activity.getToken();
		}
		return "";
	}

	// 2. Toast提示信息
	public static void showToast(final String msg) {
		Activity activity = getActivity();
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	// Falls back to 1600000 when the frequency file cannot be read
	public static int getMaxCpuFreq() {
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			// The file holds cpu0's highest frequency in kHz as one line of text.
			fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			reader = new BufferedReader(fileReader);
			return Integer.parseInt(reader.readLine().trim());
		} catch (IOException e) {
			return 1600000;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void getNotchFit()
	{
		final Activity activity = getActivity();
		// When called off the UI thread, this method returns before the notch query has run.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.w("DebugSDK", "AndroidBridge LogStep: getNotchFit start");
				NotchFit.fit(activity, NotchScreenType.TRANSLUCENT, new OnNotchCallBack() {
					@Override
					public void onNotchReady(NotchProperty notchProperty) {
						Log.w("DebugSDK", "AndroidBridge LogStep: notch end");
						// Without a cutout, no safeArea message is sent at all.
						if (notchProperty.isNotchEnable()) {
							Log.w("DebugSDK", "AndroidBridge LogStep: notch end enabled");
							//得到刘海或者水滴屏的宽和高
							int notchWidth = notchProperty.getNotchWidth();
							int notchHeight = notchProperty.getNotchHeight();
							OnNotchFit(notchWidth, notchHeight);
						}else{
							Log.w("DebugSDK", "AndroidBridge LogStep: notch end disabled");
						}
					}
				});
				Log.w("DebugSDK", "AndroidBridge LogStep: getNotchFit end");
			}
		});
	}


	// 3. 退出程序
	public static void quitApplication() {
		getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * The delay is in milliseconds. With 2000, the app's launch intent fires about two seconds
	 * later on wall-clock RTC time, which does not wake a sleeping device.
	 */
	public static void restartAppliction(int delay) {
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC,System.currentTimeMillis() + delay, restartIntent);

		getActivity().finish();
		// The alarm has to be set before this line, since nothing in the process runs after
		// killProcess.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}

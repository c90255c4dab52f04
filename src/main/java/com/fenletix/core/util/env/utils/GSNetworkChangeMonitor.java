/*
 * Keeps EnvPool's "net_type" entry set to "WIFI", "4G" or "Unknown" while one activity is alive.
 * init stores the ConnectivityManager, hooks application lifecycle callbacks so that destroying
 * that activity calls stopMonitoring, and then registers a NetworkCallback for internet-capable
 * wifi or cellular networks; below API 21 it does a single read instead. The singleton holds
 * connectivityManager and networkCallback, which startMonitoring sets and stopMonitoring clears,
 * while cachedCapabilities is static.
 */
package com.fenletix.core.util.env.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.log.GSLogger;

public class GSNetworkChangeMonitor {
    private static final String TAG = GSNetworkChangeMonitor.class.getSimpleName();

    /**
     * Set only by init; stopMonitoring checks it for null, so calling stop before init does
     * nothing.
     */
    private ConnectivityManager connectivityManager;
    private static NetworkCapabilities cachedCapabilities;
    /**
     * Non-null only while a callback is registered; cleared after unregistering, so a repeated
     * stop is a no-op.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    // 单例模式
    public static GSNetworkChangeMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final GSNetworkChangeMonitor INSTANCE = new GSNetworkChangeMonitor();
    }

    public void init(Activity context) {
        // 如果传入的 context 为 null 则直接返回
        if (null == context) return;
        // 初始化 ConnectivityManager
        connectivityManager = (ConnectivityManager) context.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // 注册 ActivityLifecycleCallbacks，在 Activity 销毁时取消注册
        registerActivityLifecycleCallback(context);
        // 启动网络监听
        startMonitoring(context);
    }

    private void startMonitoring(Activity context) {
        // NetworkCallback registration needs API 21, hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置网络请求条件
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Transport types in a request are alternatives, so a network matches if it is either
            // wifi or cellular and also has internet capability.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            // 创建网络回调
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    String networkType = "Unknown";
                    try {
                        // Re-reads capabilities only when nothing is cached or they changed; a
                        // null read leaves the cache null and the type "Unknown".
                        if (cachedCapabilities == null || !cachedCapabilities.equals(connectivityManager.getNetworkCapabilities(network))) {
                            cachedCapabilities = connectivityManager.getNetworkCapabilities(network);
                        }
                        if (cachedCapabilities != null) {
                            // Wifi is tested first, so a network carrying both transports is
                            // reported as "WIFI".
                            if (cachedCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                networkType = "WIFI";
                            } else if (cachedCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                networkType = "4G";
                            }
                        }
                    } catch (Throwable e) {
                        GSLogger.d(TAG, "Network available，Throwable: " + e.getMessage());
                    }
                    // 当网络可用时，更新环境信息中的网络类型
                    GSLogger.d(TAG, "Network available: " + networkType);
                    // Written even after an exception, in which case it is "Unknown" or whatever
                    // was determined before the failure.
                    EnvPool.getInstance().setEnvInfo("net_type", networkType);
                }

                @Override
                public void onLost(Network network) {
                    // 当网络不可用时，更新环境信息中的网络类型
                    GSLogger.d(TAG, "Network lost");
                    String networkType = "Unknown";
                    // Clearing the cache forces the next onAvailable to read fresh capabilities.
                    cachedCapabilities = null;
                    try {
                        // Looks for another internet-capable network: wifi ends the scan at once,
                        // while cellular is recorded and the scan continues in case a wifi network
                        // follows. For example, losing wifi while cellular remains sets "4G".
                        for (Network other : connectivityManager.getAllNetworks()) {
                            if (other.equals(network)) continue;
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(other);
                            if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) continue;
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                networkType = "WIFI";
                                break;
                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                networkType = "4G";
                            }
                        }
                    } catch (Throwable e) {
                        GSLogger.d(TAG, "Network lost，Throwable: " + e.getMessage());
                    }
                    EnvPool.getInstance().setEnvInfo("net_type", networkType);
                }
            };
            // 注册网络回调
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } else {
            // 对于低于 API 21 的设备，调用方法获取网络类型
            belowApi21NetworkType(context);
        }
    }

    // 注册 ActivityLifecycleCallbacks
    public void registerActivityLifecycleCallback(Activity context) {
        // 如果传入的 context 为 null 则直接返回
        if (null == context) return;
        // 注册 ActivityLifecycleCallbacks
        context.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // 当 Activity 销毁时，停止监听网络变化
                if (activity == context) {
                    stopMonitoring();
                    // The lifecycle callback removes itself so it does not stay registered after
                    // its activity is gone.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * Does nothing below API 21, where no callback was registered.
     */
    public void stopMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        }
    }

    /**
     * Api 21 以下的网络类型获取
     */
    public void belowApi21NetworkType(Context context) {
        // A single read: net_type is set once and is not updated on later network changes;
        // connection types other than mobile and wifi give "Unknown".
        String networkType = "Unknown";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // A network counts only if it is both available and connected; otherwise, or on an
            // exception, "Unknown" is stored.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                int networkType1 = networkInfo.getType();
                switch (networkType1) {
                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = "4G";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = "WIFI";
                        break;
                }
            }
        } catch (Exception e) {
            GSLogger.d(TAG, "Network belowApi21 exception: " + e.getMessage());
        }

        // 更新环境信息中的网络类型
        EnvPool.getInstance().setEnvInfo("net_type", networkType);
    }

}

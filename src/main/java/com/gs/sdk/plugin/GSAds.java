/*
 * Fans every ad request out to all IAds plugins that PluginFactory.initPlugins(6) returns in a
 * string-keyed map. One call can therefore reach several providers, in whatever order the map's
 * key set yields. Each request method except delayInitSDK first calls activate with id 6. It then
 * walks the map, parking each entry in the shared adsPlugin field, and forwards only to non-null
 * entries. Until init replaces it, the map is empty, so calls do nothing beyond the activate call.
 */
package com.gs.sdk.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gs.sdk.ad.NativeAdData;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IAds;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GSAds {
    private static GSAds instance;
    /**
     * Scratch slot rather than a chosen provider: every loop overwrites it, so afterwards it holds
     * the last entry visited, possibly null.
     */
    private IAds adsPlugin;

    /**
     * Starts as an empty map, so methods called before init loop zero times instead of failing;
     * init swaps in the factory's map.
     */
    private Map<String, Object> adsPluginsMap = new HashMap<>(1);

    public static GSAds getInstance() {
        if (instance == null) {
            instance = new GSAds();
        }

        return instance;
    }

    public void init() {
        adsPluginsMap = PluginFactory.getInstance().initPlugins(6);
    }

    /**
     * Takes a position value, while the overload below takes a container; both forward the
     * argument untouched to each plugin.
     */
    public void showBannerAd(int position) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        // Example: with two entries where one value is null, the non-null plugin gets
        // showBannerAd, and the null one is logged and skipped; the loop carries on either way.
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showBannerAd(position);
            }
        }
    }

    public void showBannerAd(ViewGroup container) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showBannerAd(container);
            }
        }
    }

    public void showSplashAd() {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showSplashAd();
            }
        }
    }

    public void showPopupAd() {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showPopupAd();
            }
        }
    }

    public void showVideoAd() {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showVideoAd();
            }
        }
    }

    /**
     * The same parameter map instance goes to every plugin, so a plugin that changes it affects
     * the plugins visited after it.
     */
    public void showRewardVideoAd(Map<String, String> parameter) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showRewardVideoAd(parameter);
            }
        }
    }

    public void loadRewardVideoAd(Map<String, String> parameter) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.loadRewardVideoAd(parameter);
            }
        }
    }

    public void loadNativeAd(Activity activity) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.loadNativeAd(activity);
            }
        }
    }

    /**
     * Every non-null plugin receives the same activity, adData, container, click views and loading
     * view.
     */
    public void bindAdToView(Activity activity, NativeAdData adData, ViewGroup adContainer, List<View> clickView, View loadingView) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.bindAdToView(activity, adData, adContainer, clickView, loadingView);
            }
        }
    }

    /**
     * This is the only loop here that skips the activate call.
     */
    public void delayInitSDK() {
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.delayInitSDK();
            }
        }
    }

    /**
     * Logs a debug message once for each null entry met, so a map with several nulls logs several
     * times per call.
     */
    private boolean isPluginInited(IAds module) {
        if (module == null) {
            LogUtils.d("广告组件没有实现，请检查【SDK平台】配置");
            return false;
        }
        return true;
    }
}

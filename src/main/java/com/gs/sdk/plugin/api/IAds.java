/*
 * Operations an ads plugin implements for banner, splash, popup, video, rewarded video and native
 * ads, plus deferred start-up.
 */
package com.gs.sdk.plugin.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gs.sdk.ad.NativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Ads plugin (type 6), driven by GSAds.
 */
public interface IAds {

    /**
     * A banner is placed either by a position code or, in the overload below, inside a given
     * container view.
     */
    void showBannerAd(int position);

    void showBannerAd(ViewGroup container);

    void showSplashAd();

    void showPopupAd();

    void showVideoAd();

    void showRewardVideoAd(Map<String, String> parameter);

    void loadRewardVideoAd(Map<String, String> parameter);

    void loadNativeAd(Activity activity);

    void bindAdToView(Activity activity, NativeAdData adData, ViewGroup adContainer, List<View> clickView, View loadingView);

    void delayInitSDK();
}

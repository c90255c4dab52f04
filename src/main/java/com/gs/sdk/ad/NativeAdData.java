package com.gs.sdk.ad;

/**
 * A native ad as loaded by an ads plugin; GSAds hands it back to the plugin to bind.
 */
public class NativeAdData {
}

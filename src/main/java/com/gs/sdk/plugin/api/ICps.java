/*
 * Read-only source of the channel-pack ids: the advertising id and the pack id.
 */
package com.gs.sdk.plugin.api;

/**
 * Channel-pack plugin (type 19), read by GSCps.
 */
public interface ICps {

    String getAdvertiseCpsId();

    String getCpsID();
}

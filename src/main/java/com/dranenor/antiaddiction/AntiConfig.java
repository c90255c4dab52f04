/*
 * Immutable holder of the five values AntiAddictionPlugin reads from FENLETIX. Every field is
 * final and set once in the constructor, with plain getters.
 */
package com.dranenor.antiaddiction;

/**
 * Ids handed to AntiManager.init. The app key signs the heartbeat; the host is only stored, since
 * HttpHelper reads its hosts from sdk_params.json itself.
 */
public class AntiConfig {
    private final String appId;
    private final boolean release;
    private final String channelId;
    private final String appKey;
    private final String host;

    /**
     * release is true only when FENLETIX runs in PRODUCTION mode. All arguments are stored as
     * given, nulls included.
     */
    public AntiConfig(String appId, boolean release, String channelId, String appKey, String host) {
        this.appId = appId;
        this.release = release;
        this.channelId = channelId;
        this.appKey = appKey;
        this.host = host;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isRelease() {
        return release;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getHost() {
        return host;
    }
}

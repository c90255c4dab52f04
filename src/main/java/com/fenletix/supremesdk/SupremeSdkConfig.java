/*
 * SDK configuration assembled through the nested Builder and read back only through getters. The
 * Builder starts with empty strings, release mode on, an insertion-ordered empty map and an empty
 * list, and build passes it to the private constructor, which copies each field across. The map
 * and list are shared by reference between the builder and every config built from it.
 */
package com.fenletix.supremesdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 名称: 配置文件
 */
public class SupremeSdkConfig {

    private String appId;
    private String shanYanAppId;
    private boolean isRelease;
    private String wechatAppId;
    private String qqAppId;
    private String logTag;
    private String channelId;
    /**
     * Keeps the reference set by Builder.setPrivacyMap, so entries added to that map later are
     * visible through getPravicyMap.
     */
    private Map<String, String> pravicyMap;
    private List<String> mHosts;

    /**
     * Plain assignments, so pravicyMap and mHosts are the builder's own objects rather than
     * copies.
     */
    private SupremeSdkConfig(Builder builder) {
        this.appId = builder.appId;
        this.shanYanAppId = builder.shanYanAppId;
        this.isRelease = builder.isRelease;
        this.wechatAppId = builder.wechatAppId;
        this.qqAppId = builder.qqAppId;
        this.logTag = builder.logTag;
        this.pravicyMap = builder.pravicyMap;
        this.channelId = builder.channelId;
        this.mHosts = builder.hosts;
    }

    public String getAppId() {
        return appId;
    }

    public String getShanYanAppId() {
        return shanYanAppId;
    }

    public boolean isRelease() {
        return isRelease;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getLogTag() {
        return logTag;
    }
    public String getChannelId() {return channelId;}

    public Map<String, String> getPravicyMap() {
        return pravicyMap;
    }

    /**
     * Returns the stored list itself, so a caller can change the hosts this config holds.
     */
    public List<String> getHosts() { return mHosts; }



    /**
     * Each setter returns the builder so calls can be chained, for example new
     * Builder().setAppId(id).setRelease(false).build().
     */
    public static class Builder {
        private String appId = "";
        private String shanYanAppId = "";
        /**
         * Release mode stays on unless setRelease(false) is called.
         */
        private boolean isRelease = true;
        private String wechatAppId = "";
        private String qqAppId = "";
        private String logTag = "";
        private String channelId = "";
        /**
         * LinkedHashMap keeps privacy entries in the order they were put in.
         */
        private Map<String, String> pravicyMap = new LinkedHashMap<>();
        private List<String> hosts = new ArrayList<>();


        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setShanYanAppId(String shanYanAppId) {
            this.shanYanAppId = shanYanAppId;
            return this;
        }

        public Builder setRelease(boolean release) {
            this.isRelease = release;
            return this;
        }

        public Builder setWechatAppId(String wechatAppId) {
            this.wechatAppId = wechatAppId;
            return this;
        }

        public Builder setQQAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * Replaces the default empty map outright, and a null argument is stored as null.
         */
        public Builder setPrivacyMap(Map<String, String> pravicyMap) {
            this.pravicyMap = pravicyMap;
            return this;
        }

        /**
         * Replaces the default empty list, and a null argument reaches getHosts unchanged.
         */
        public Builder setHosts(List<String> mHosts) {
            this.hosts = mHosts;
            return this;
        }

        /**
         * Can be called repeatedly; each config gets the builder's current values and shares its
         * map and list.
         */
        public SupremeSdkConfig build() {
            return new SupremeSdkConfig(this);
        }
    }
}

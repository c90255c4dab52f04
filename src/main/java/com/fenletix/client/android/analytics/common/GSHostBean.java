/*
 * Holds four report endpoints (core, non-core and a backup of each) and checks each one when it is
 * read. A getter returns the stored value if it is an http or https URI with a host. Otherwise it
 * rereads the matching key from the "analyticsTalking" asset params and appends "/android/" plus
 * the app id; if the result passes the same check, it is cached in the field and returned, else
 * the getter returns null. Values given through the setters are stored as they are, with no path
 * added.
 */
package com.fenletix.client.android.analytics.common;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.common.utils.GSHostUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class GSHostBean {

    private String coreHost;
    private String noCoreHost;
    private String backupCoreHost;
    private String backupNoCoreHost;

    /**
     * Each getter may replace its field as a side effect, so the first read after an invalid set
     * can change what later reads return.
     */
    public String getCoreHost() {
        return validateAndGetHost(coreHost, "coreDomain");
    }

    public void setCoreHost(String coreHost) {
        this.coreHost = coreHost;
    }

    public String getNoCoreHost() {
        return validateAndGetHost(noCoreHost, "noncoreDomain");
    }

    public void setNoCoreHost(String noCoreHost) {
        this.noCoreHost = noCoreHost;
    }

    public String getBackupCoreHost() {
        return validateAndGetHost(backupCoreHost, "coreDomainParked");
    }

    public void setBackupCoreHost(String backupCoreHost) {
        this.backupCoreHost = backupCoreHost;
    }

    public String getBackupNoCoreHost() {
        return validateAndGetHost(backupNoCoreHost, "noncoreDomainParked");
    }

    public void setBackupNoCoreHost(String backupNoCoreHost) {
        this.backupNoCoreHost = backupNoCoreHost;
    }

    /**
     * 通用的host验证和获取方法
     * 同步验证host是否有效，如果为空、无效或null则尝试从配置中重新获取
     * @param host 要获取的host值
     * @param fieldKey 字段key，用于从配置中获取对应的host值
     * @return 有效的host值或null
     */
    private String validateAndGetHost(String host, String fieldKey) {
        // 如果当前值为空或无效，尝试从配置中重试获取
        if (host == null || !isValidHost(host)) {
            // fieldKey is both the config key and the selector in updateHostField, so the two must
            // use the same four strings.
            String configHost = retryGetHostFromConfig(fieldKey);
            
            if (configHost != null && isValidHost(configHost)) {
                // 更新成员变量
                updateHostField(fieldKey, configHost);
                return configHost;
            } else {
                // Null means neither the stored value nor the config gave a valid URL, and callers
                // must handle it.
                return null; // 最终获取失败，返回null
            }
        }

        return host;
    }

    /**
     * 同步重试获取host配置
     * @param key 要获取的key（对应GSHostUtils中的key）
     * @return 配置的URL地址，失败返回null
     */
    private String retryGetHostFromConfig(String key) {
        try {
            // 直接调用GSHostUtils获取配置
            Map<String, String> assetParams = GSHostUtils.getInstance().getAssetParams("analyticsTalking");
            // A missing asset map and a missing key both end at the null return below.
            if (assetParams != null) {
                String hostUrl = assetParams.get(key);
                if (hostUrl != null) {

                    // A config value with scheme and host becomes that value followed by /android/
                    // and GS_COMMON_APPID, and this combined string, not the raw config value, is
                    // what gets checked and cached.
                    String path = "/android/" + GSAnalyticsConstant.GS_COMMON_APPID;
                    hostUrl = hostUrl + path;
                    return hostUrl;
                }
            }
        } catch (Exception e) {
            // Errors are logged through the core logger and swallowed, which leads to a null
            // return.
            GSAnalyticsLogger.logCore("重试获取host配置失败: " + key + ", error: " + e.getMessage());
        }

        return null;
    }

    /**
     * 根据字段key更新对应的成员变量
     * @param fieldKey 字段key
     * @param value 要更新的值
     */
    private void updateHostField(String fieldKey, String value) {
        // A key that matches no case leaves every field unchanged, though validateAndGetHost still
        // returns the value.
        switch (fieldKey) {
            case "coreDomain":
                this.coreHost = value;
                break;
            case "noncoreDomain":
                this.noCoreHost = value;
                break;
            case "coreDomainParked":
                this.backupCoreHost = value;
                break;
            case "noncoreDomainParked":
                this.backupNoCoreHost = value;
                break;
        }
    }

    /**
     * 验证host是否有效
     * 检查URL格式是否合法，包括：
     * 1. 不为空或null
     * 2. 必须以http://或https://开头
     * 3. 是有效的URL格式
     */
    public boolean isValidHost(String host) {
        // Null or empty input is rejected before any parsing.
        if (host == null || host.isEmpty()) {
            return false;
        }

        // 必须以http://或https://开头
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            return false;
        }

        // A string that parses but yields no host is rejected, and so is one that throws
        // URISyntaxException, such as a URL containing a space.
        try {
            // 使用URI进行格式验证
            URI uri = new URI(host);
            // 检查是否有scheme和host
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (URISyntaxException e) {
            // URI格式不正确
            return false;
        }
    }
}

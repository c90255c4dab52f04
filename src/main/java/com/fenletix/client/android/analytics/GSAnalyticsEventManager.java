/*
 * Process-wide singleton that owns the single GSHostBean holding the upload hosts.
 */
package com.fenletix.client.android.analytics;

import com.fenletix.client.android.analytics.common.GSHostBean;

/**
 * Holds the upload hosts. Hosts left unset are derived by GSHostBean from sdk_params.json.
 */
public class GSAnalyticsEventManager {
    private static final GSAnalyticsEventManager INSTANCE = new GSAnalyticsEventManager();
    /**
     * GSEventManager.start() sets its core host when a push URL is given.
     */
    private final GSHostBean hostBean = new GSHostBean();

    public static GSAnalyticsEventManager getInstance() {
        return INSTANCE;
    }

    public GSHostBean getHostBean() {
        return hostBean;
    }
}

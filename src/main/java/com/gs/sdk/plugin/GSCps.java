/*
 * Resolves one CPS ID from the plugins that init loads as type 19. Advertise IDs outside "101",
 * "102" and "103" take priority, then plugin CPS IDs, then one of those three advertise IDs. The
 * first non-empty answer is cached.
 */
package com.gs.sdk.plugin;

import android.text.TextUtils;

import com.gs.sdk.plugin.api.ICps;
import com.fenletix.core.util.log.GSLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GSCps {
    private static GSCps instance;

    private Map<String, Object> cpsPlugins = new HashMap<>();

    /**
     * Cache for getCpsID; while it stays empty, every call recomputes from the plugins.
     */
    private String cpsPluginId = "";

    public static GSCps getInstance() {
        if (instance == null) {
            instance = new GSCps();
        }
        return instance;
    }

    public void init() {
        this.cpsPlugins = PluginFactory.getInstance().initPlugins(19);
    }

    /**
     * Scans all ICps plugins, letting later plugins overwrite earlier values. Example: one plugin
     * with advertise ID "101" and CPS ID "77" gives cpsId "77" and a result of "77". With an empty
     * CPS ID, the third branch gives "101" instead. Before init the map is empty, the result is
     * "", and nothing is cached.
     */
    public String getCpsID() {
        String adCpsId = "";
        String cpsId = "";
        if (!TextUtils.isEmpty(this.cpsPluginId)) {
            return this.cpsPluginId;
        }
        for (Map.Entry<String, Object> entry : this.cpsPlugins.entrySet()) {
            Object item = entry.getValue();
            if (item instanceof ICps) {
                ICps icpsItem = (ICps) item;
                boolean isAlao101 = Objects.equals("101", icpsItem.getAdvertiseCpsId());
                boolean isAlao102 = Objects.equals("102", icpsItem.getAdvertiseCpsId());
                boolean isAlao103 = Objects.equals("103", icpsItem.getAdvertiseCpsId());
                if (!TextUtils.isEmpty(icpsItem.getAdvertiseCpsId()) && !isAlao101 && !isAlao102 && !isAlao103) {
                    adCpsId = icpsItem.getAdvertiseCpsId();
                    GSLogger.i("GSCps", "渠道媒体 设置了advertiseCpsId:" + adCpsId);
                }
                if (!TextUtils.isEmpty(icpsItem.getCpsID()) && (isAlao101 || isAlao102 || isAlao103 || TextUtils.isEmpty(icpsItem.getAdvertiseCpsId()))) {
                    cpsId = icpsItem.getCpsID();
                    GSLogger.i("GSCps", "智投 设置了advertiseCpsId:" + cpsId);
                }
                // Checks the running values, not just this plugin, so it only applies when no
                // earlier plugin set either ID.
                if (TextUtils.isEmpty(adCpsId) && TextUtils.isEmpty(cpsId) && (isAlao101 || isAlao102 || isAlao103)) {
                    adCpsId = icpsItem.getAdvertiseCpsId();
                    GSLogger.i("GSCps", "智投 与 渠道媒体 未设置advertiseCpsId，使用媒体默认渠道ID:" + adCpsId);
                }
            }
        }
        if (!TextUtils.isEmpty(adCpsId)) {
            this.cpsPluginId = adCpsId;
        } else {
            this.cpsPluginId = cpsId;
        }
        GSLogger.i("GSCps", "最终以 cpsPluginId:" + this.cpsPluginId + "为准");
        return this.cpsPluginId;
    }
}

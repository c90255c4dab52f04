/*
 * Checks an openMiniProgram request map and forwards it to MiniProgramUtils, using the FENLETIX
 * context as the activity, or reports failure code -1000.
 */
package com.fenletix.supreme.wrapper;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.fenletix.supreme.utils.MiniProgramUtils;

import java.util.Map;

public class MiniProgramWrapper {
    public void openMiniProgram(Map<String, String> jsonMap) {
        if (jsonMap != null) {
            String miniType = jsonMap.get("miniType");
            String appId = jsonMap.get("appId");
            String miniProgramId = jsonMap.get("miniProgramId");
            // miniType, appId and miniProgramId must each be non-null and non-empty; path is
            // optional and is passed through untouched.
            if (!TextUtils.isEmpty(miniType) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(miniProgramId)) {
                MiniProgramUtils.startMiniProgram(FENLETIX.getInstance().getContext(), jsonMap);
            } else {
                FENLETIX.getInstance().onFailListenerResult(-1000, "openMiniProgram", "小程序参数缺失");
            }
        } else {
            // A null map gets the same -1000 failure as a map with missing fields.
            FENLETIX.getInstance().onFailListenerResult(-1000, "openMiniProgram", "小程序参数缺失");
        }
    }
}

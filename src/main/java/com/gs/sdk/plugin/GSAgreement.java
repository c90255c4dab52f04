/*
 * Handles the user and privacy agreement. init loads an IAgreement plugin with id 13 from
 * PluginFactory. It falls back to SimpleDefaultAgreement when none is returned, then has the
 * plugin load its agreement at once. Most public methods call activate with id 13 and then forward
 * to that plugin. openAgreementType works on its own: it reads agreement URLs from the
 * agreement.json asset and opens the chosen one with a lang query parameter from getLanguage. It
 * falls back to showAgreement when no URL is found. isPrivacy is a plain flag that this class only
 * stores and returns.
 */
package com.gs.sdk.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.impl.SimpleDefaultAgreement;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IAgreement;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GSAgreement {

    private static GSAgreement instance;
    /**
     * Null only before init; after init the fallback guarantees a value, so isPluginInited then
     * always passes.
     */
    private IAgreement agreement;
    private boolean isPrivacy;
    /**
     * Maps agreement id to URL; each openAgreementType call adds the asset's entries again,
     * overwriting equal ids, and the map is never cleared.
     */
    Map<String, String> userAgreement = new HashMap<>(1);

    public static GSAgreement getInstance() {
        if (instance == null) {
            instance = new GSAgreement();
        }

        return instance;
    }

    public void init() {
        agreement = (IAgreement) PluginFactory.getInstance().initPlugin(13);

        if (agreement == null) {
            agreement = new SimpleDefaultAgreement();
        }

        // Runs last, so the plugin, or the default, is in place before it is asked to load.
        loadAgreement();
    }

    /**
     * Reports false before init and, unlike most methods here, does not call activate.
     */
    public boolean isSupport(String methodName) {
        return agreement == null ? false : agreement.isSupportMethod(methodName);
    }

    private void loadAgreement() {
        if (isPluginInited()) {
            agreement.loadAgreement();
        }
    }

    private boolean isPluginInited() {
        if (agreement == null) {
            LogUtils.d("隐私协议功能没有实现，请检查【SDK平台】配置");
            return false;
        }
        return true;
    }

    public void openAgreement() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        if (isPluginInited()) {
            agreement.openAgreement();
        }
    }

    public void showAgreement() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        if (isPluginInited()) {
            agreement.showAgreement();
        }
    }

    public void setAgreementToDefault() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        if (isPluginInited()) {
            agreement.setAgreementToDefault();
        }
    }

    public boolean getAgreementState() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        // Before init this returns true, because no plugin exists yet; after init it returns the
        // plugin's answer.
        return isPluginInited() ? agreement.getAgreementState() : true;
    }

    public void delayInitSDK() {
        if (isPluginInited()) {
            agreement.delayInitSDK();
        }
    }

    public void setPrivacy(boolean privacy) {
        isPrivacy = privacy;
    }

    public boolean getPrivacy() {
        return isPrivacy;
    }

    public void openAgreementType(int value) {
        // The asset is read and parsed again on every call; each array element is read through its
        // id and url keys.
        JSONObject json = JSON.parseObject(Utils.getAssetConfigs(FENLETIX.getInstance().getContext(), "agreement.json"));
        if(json.containsKey("privacy_agreement")){
            for (JSONObject j : (Iterable<JSONObject>) (Iterable) json.getJSONArray("privacy_agreement")){
                String id = j.getString("id");
                String url = j.getString("url");
                userAgreement.put(id,url);
            }
        }

        // value 1 selects user_url, 2 privacy_url, 3 child_url and 4 third_url. Any other value
        // keeps the empty string, and a missing key yields null; both lead to showAgreement.
        String url = "";
        if (value == 1) {
            url = userAgreement.get("user_url");
        } else if (value == 2) {
            url = userAgreement.get("privacy_url");
        } else if (value == 3) {
            url = userAgreement.get("child_url");
        } else if (value == 4) {
            url = userAgreement.get("third_url");
        }
        if (TextUtils.isEmpty(url)){
            showAgreement();
        }else{
            // Example: with getLanguage returning ja, a URL ending in /terms becomes
            // /terms?lang=ja, while one already holding ?v=2 becomes ?v=2&lang=ja.
            if (url.contains("?")) {
                url = url + "&lang=" + getLanguage();
            } else {
                url = url + "?lang=" + getLanguage();
            }
            LogUtils.d("跳转网页至："+url);
            Uri uri = Uri.parse(url);
            // Opens the URL with an ACTION_VIEW intent started from the SDK's stored context.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            FENLETIX.getInstance().getContext().startActivity(intent);
        }

    }

    /**
     * Switches on the default locale's country code, lowercased, not on its language code.
     * Example: zh_TW gives tw, which maps to zh-Hant; en_US gives us, which has no case and so
     * returns en. Any unmatched country returns en.
     */
    public String getLanguage(){
        String countryName = Locale.getDefault().getCountry().toLowerCase();
        String language = "en";
        switch (countryName){
            case "th":
                language = "th";
                break;
            case "id":
                language = "id";
                break;
            case "jp":
            case "ja":
                language = "ja";
                break;
            case "kr":
            case "ko":
                language = "ko";
                break;
            case "tw":
            case "hk":
            case "mo":
                language = "zh-Hant";
                break;
            case "cn":
                language = "zh-Hans";
                break;
        }
        GSLogger.d("LanguageUtil","country: "+countryName + "---，language： "+ language);
        return language;
    }


}

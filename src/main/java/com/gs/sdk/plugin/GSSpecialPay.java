/*
 * Forwards product-detail queries and deferred start-up to the plugin that init obtains from the
 * factory. Without a plugin, a query is answered at once with failure code 9999 on the same method
 * name the plugin would report on, so callers still get a result.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.ISpecialPay;

import java.util.List;

/**
 * Facade for the store-product plugin (Constants.SPECIAL_PAY_ID).
 */
public class GSSpecialPay {
    private static GSSpecialPay instance;
    private ISpecialPay specialPayPlugin;

    public static GSSpecialPay getInstance() {
        if (instance == null) {
            instance = new GSSpecialPay();
        }
        return instance;
    }

    public void init() {
        specialPayPlugin = (ISpecialPay) PluginFactory.getInstance().initPlugin(Constants.SPECIAL_PAY_ID);
    }

    public void delayInitSDK() {
        if (specialPayPlugin != null) {
            specialPayPlugin.delayInitSDK();
        }
    }

    public void querySkuDetails(List<String> skuList) {
        if (specialPayPlugin == null) {
            FENLETIX.getInstance().onFailListenerResult(9999, "method_query_product_details", "功能不被支持");
            return;
        }
        specialPayPlugin.querySkuDetails(skuList);
    }
}

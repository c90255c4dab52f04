/*
 * Lazy singleton over an optional rating plugin. init casts the factory's result to IEvaluate, and
 * a null result makes isSupport false and makes showEvaluate report failure.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IEvaluate;

/**
 * Facade for the app-rating plugin (Constants.EVALUATE_ID).
 */
public class GSEvaluate {
    private static GSEvaluate instance;
    private IEvaluate evaluatePlugin;

    public static GSEvaluate getInstance() {
        if (instance == null) {
            instance = new GSEvaluate();
        }
        return instance;
    }

    public void init() {
        // The cast throws ClassCastException if the class returned does not implement IEvaluate.
        evaluatePlugin = (IEvaluate) PluginFactory.getInstance().initPlugin(Constants.EVALUATE_ID);
    }

    public boolean isSupport() {
        return evaluatePlugin != null;
    }

    public void showEvaluate() {
        if (evaluatePlugin == null) {
            // Reports code 73 for method_evaluate instead of throwing, so callers may call this
            // without checking isSupport first.
            FENLETIX.getInstance().onFailListenerResult(73, "method_evaluate", "功能不被支持");
            return;
        }
        evaluatePlugin.showEvaluate();
    }
}

package com.gs.sdk.plugin.api;

/**
 * App-rating plugin (Constants.EVALUATE_ID), driven by GSEvaluate.
 */
public interface IEvaluate {

    /** Reports (72, "method_evaluate") or (73, "method_evaluate"). */
    void showEvaluate();
}

/*
 * Common SDK view contract: back handling, toasts, and loading indicators with optional text and
 * colour.
 */
package com.fenletix.supremesdk.listener;

public interface BaseView {
    //点击返回后的处理事件
    void backPress();

    void showToast(String tip);

    void startLoading();

    void endLoading();

    void changeLoadingWithContent(String content);

    void startLoadingWitchContent(String content, int color);
}

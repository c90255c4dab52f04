/*
 * Login-history view that can also switch to the login page.
 */
package com.fenletix.supremesdk.listener;

public interface HistoryView extends BaseLoginView {
    void showLoginPage();
}

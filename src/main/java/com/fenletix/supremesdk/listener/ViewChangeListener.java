/*
 * Page navigation callback: go forward from a named page with data and an add flag, or go back
 * from that page.
 */
package com.fenletix.supremesdk.listener;

import java.util.Map;

public interface ViewChangeListener {
    void goToNextPage(String currentName, boolean add, Map<String, String> data);
    void backPressPage(String currentName);
}

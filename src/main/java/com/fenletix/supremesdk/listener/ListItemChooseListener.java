/*
 * Callback that reports which list position the user chose.
 */
package com.fenletix.supremesdk.listener;

public interface ListItemChooseListener {
    void choosePosition(int position);
}

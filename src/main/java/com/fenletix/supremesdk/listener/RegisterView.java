/*
 * Registration view that can also show the user-already-exists state.
 */
package com.fenletix.supremesdk.listener;

public interface RegisterView extends BaseLoginView {
    void showUserHasExitStatus(); //用户已存在显示
}

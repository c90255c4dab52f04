/*
 * Actions that switch a web page between a visible title bar, a translucent one and no bar.
 */
package com.fenletix.web;

/** Title bar kinds of a web page. */
public interface IAction {
    void showActionBar();

    void showActionTranslate();

    void hideActionBar();
}

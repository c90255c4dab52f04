/*
 * Login view type that adds nothing beyond BaseLoginView.
 */
package com.fenletix.supremesdk.listener;

public interface MoreLoginView extends BaseLoginView {
}

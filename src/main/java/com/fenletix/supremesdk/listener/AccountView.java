/*
 * Account view type that adds nothing to the BaseLoginView contract.
 */
package com.fenletix.supremesdk.listener;

public interface AccountView extends BaseLoginView {
}

/*
 * Real-name view type that adds nothing beyond the base view contract.
 */
package com.fenletix.supremesdk.listener;

public interface RealNameView extends BaseView {
}

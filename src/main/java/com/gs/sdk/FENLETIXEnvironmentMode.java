/*
 * Two-valued mode, PRODUCTION or SANDBOX; neither constant carries any behaviour of its own.
 */
package com.gs.sdk;

public enum FENLETIXEnvironmentMode {
    PRODUCTION,
    SANDBOX
}

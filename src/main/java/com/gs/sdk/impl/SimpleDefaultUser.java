package com.gs.sdk.impl;

import com.gs.sdk.GSUserAdapter;

/**
 * Used when no user plugin (type 1) is configured: supports nothing.
 */
public class SimpleDefaultUser extends GSUserAdapter {
}

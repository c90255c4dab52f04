/*
 * Eager singleton that stores one client key set by init; a later init call overwrites it.
 */
package com.fenletix.supreme.login;

/**
 * Keeps the DouYin client key from the SDK params. Nothing in the tree shows a DouYin login
 * entry, so the key is only held.
 */
public class DouYinSDK {

    private static final DouYinSDK instance = new DouYinSDK();

    /**
     * Null until init runs.
     */
    private String clientKey;

    public static DouYinSDK getInstance() {
        return instance;
    }

    public void init(String clientKey) {
        this.clientKey = clientKey;
    }
}

/*
 * Extends the application-proxy contract with one further hook that takes no arguments.
 */
package com.gs.sdk;

/**
 * An application proxy that is also told when the Application's onCreate has finished.
 */
public interface IFullApplicationListener extends IApplicationListener {

    void onProxyCreateAll();
}

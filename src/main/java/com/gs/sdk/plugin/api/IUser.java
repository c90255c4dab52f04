/*
 * Account operations a user plugin implements: login with or without params, switching, binding,
 * the account centre, logout, role upload, real-name registration and exit.
 */
package com.gs.sdk.plugin.api;

import com.gs.sdk.params.RoleParams;

/**
 * User plugin (type 1), driven by GSUser.
 */
public interface IUser {

    boolean isSupportMethod(String method);

    void login();

    void login(String params);

    void authSuccess();

    void genCitationCode(String password);

    void switchUser();

    void bindUser();

    void openAccountCenter();

    void openAccountCenter(String action);

    void logout();

    void uploadRole(RoleParams params);

    void realNameRegister();

    void delayInitSDK();

    void exit();
}

/*
 * Base IUser whose methods do nothing and whose isSupportMethod always answers false; a channel
 * plugin extends it and overrides only the calls its channel backs.
 */
package com.gs.sdk;

import com.gs.sdk.params.RoleParams;
import com.gs.sdk.plugin.api.IUser;

/**
 * IUser with nothing supported; a user plugin overrides what its channel has.
 */
public class GSUserAdapter implements IUser {

    /**
     * Returns false for any name, so callers that check support skip every method until a subclass
     * overrides this along with the method itself.
     */
    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }

    @Override
    public void login() {
    }

    /**
     * A login with parameters (e.g. a timeout) is a plain login unless the plugin overrides it.
     */
    @Override
    public void login(String params) {
        // Because this forwards to login(), a subclass that overrides only login() also handles
        // the parameterised form; overriding login(String) alone leaves login() a no-op.
        login();
    }

    @Override
    public void authSuccess() {
    }

    @Override
    public void genCitationCode(String password) {
    }

    @Override
    public void switchUser() {
    }

    @Override
    public void bindUser() {
    }

    @Override
    public void openAccountCenter() {
    }

    @Override
    public void openAccountCenter(String action) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void uploadRole(RoleParams params) {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void delayInitSDK() {
    }

    @Override
    public void exit() {
    }
}

/*
 * SupremeUser is the user plugin adapter that FENLETIX calls. Constructing it starts SupremeSDK
 * initialisation, and its overrides forward login, bind, switch, exit, role upload and auth calls
 * to the SupremeSDK singleton, while account-center calls go to AccountCenterSDK.
 */
package com.fenletix.supreme;

import com.gs.sdk.GSUserAdapter;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.utils.Arrays;
import com.fenletix.supreme.account.AccountCenterSDK;
import com.fenletix.web.GSWebModule;

public class SupremeUser extends GSUserAdapter {

    /**
     * isSupportMethod checks names against this list, so any method left out of it is reported as
     * unsupported.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "bindUser",
            "switchUser",
            "logout",
            "exit",
            "openAccountCenter"
    };

    /**
     * Each new SupremeUser runs initSDK again on the shared SupremeSDK instance.
     */
    public SupremeUser() {
        SupremeSDK.getInstance().initSDK();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void delayInitSDK() {
    }

    @Override
    public void openAccountCenter(String name) {
        super.openAccountCenter(name);
        AccountCenterSDK.getInstance().showAccountCenter(name);
    }

    @Override
    public void openAccountCenter() {
        super.openAccountCenter();
        // Portrait mode is set before the account center is shown.
        GSWebModule.getInstance().setPortrait(true);
        AccountCenterSDK.getInstance().showAccountCenter();
    }

    @Override
    public void login() {
        SupremeSDK.getInstance().login();
    }

    @Override
    public void logout() {
    }


    @Override
    public void bindUser() {
        SupremeSDK.getInstance().bindPhone();
    }


    @Override
    public void authSuccess() {
        SupremeSDK.getInstance().authSuccess();
    }

    @Override
    public void exit() {
        SupremeSDK.getInstance().exitGame();
    }

    @Override
    public void switchUser() {
        SupremeSDK.getInstance().switchAccount();
    }


    @Override
    public void uploadRole(RoleParams parames) {
        SupremeSDK.getInstance().uploadRole(parames);
    }


}

/*
 * Implements the SDK agreement plugin on top of one boolean consent flag, kept in the
 * airisdk_shared preferences under AGREEMENT_STATE. openAgreement reads the flag and either
 * reports consent straight back through the SDK with code 29 or shows the consent dialog.
 * showAgreement always shows the dialog. setAgreementToDefault clears the flag, and so does the
 * version check in HttpUtils when the server's agreement version changes.
 */
package com.fenletix.agreement;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IAgreement;
import com.gs.sdk.utils.Arrays;
import com.gs.sdk.utils.GSActivityUtils;
import com.fenletix.agreement.ui.AgreementDialog;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;

public class AgreementCommponent implements IAgreement {

    /**
     * These are the names isSupportMethod accepts; showAgreement and delayInitSDK are not among
     * them.
     */
    String[] method = {"loadAgreement","openAgreement","setAgreementToDefault","getAgreementState"};

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(method,methodName);
    }


    @Override
    public void delayInitSDK() {


    }

    @Override
    public void loadAgreement() {
        GSLogger.d("AgreementCommponent","loadAgreement");
    }

    @Override
    public void openAgreement() {

        boolean agreementState = getAgreementState();
        if(agreementState){
            FENLETIX.getInstance().onSuccessListenerResult(29, "method_agreement","隐私协议被同意");
        }else{
            AgreementDialog dialog = new AgreementDialog(GSActivityUtils.getTopActivity());
            dialog.setAgreement(false);
            dialog.show();
        }
    }

    @Override
    public void showAgreement() {
            AgreementDialog dialog = new AgreementDialog(GSActivityUtils.getTopActivity());
            dialog.setAgreement(true);
            dialog.show();
    }

    @Override
    public void setAgreementToDefault() {

        SpUtils.getInstance().saveBoolWithApply(GSUtils.getInstance().getApplication().getApplicationContext(),
                "airisdk_shared",Constants.AGREEMENT_STATE,false);
    }

    @Override
    public boolean getAgreementState() {

        // A missing key reads as false, so on a fresh install openAgreement shows the dialog
        // instead of reporting consent.
        boolean aBoolean = SpUtils.getInstance().getBoolean(GSUtils.getInstance().getApplication().getApplicationContext(),
                "airisdk_shared", Constants.AGREEMENT_STATE, false);
        return aBoolean;
    }

}

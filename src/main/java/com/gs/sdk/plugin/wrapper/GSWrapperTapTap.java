/*
 * Bridges game calls to a TapTap-side implementation that is loaded by reflection. The constructor
 * instantiates the class named in the string, reads the instance back as an ISpecialInterface and
 * registers it with the GSSpecialInterface singleton. Each other method forwards a fixed function
 * name, the FENLETIX context and an SDKParams to callSpecailFunc. If loading fails, the exception
 * is only printed and nothing is registered, so the forwarding methods depend on that
 * registration.
 */
package com.gs.sdk.plugin.wrapper;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSSpecialInterface;
import com.gs.sdk.plugin.api.ISpecialInterface;
import com.gs.sdk.utils.ReflectUtils;
import com.fenletix.core.util.dev.SDKParams;

import java.util.Map;

public class GSWrapperTapTap {

    public GSWrapperTapTap() {
        try {
            // The class is found by its full name at runtime, so the code compiles without linking
            // it.
            ReflectUtils reflectUtils = ReflectUtils.reflect("com.fenletix.taptap.TapSDKSpical").newInstance();
            if (reflectUtils != null) {
                ISpecialInterface isf = reflectUtils.get();
                GSSpecialInterface.getInstance().setSpecialInterface(isf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAchievement(){
        GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(),"showAchievement",new SDKParams());
    }

    public void update(){
        GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(),"update",new SDKParams());
    }

    public void growAchievement(Map<String,String> param){
        GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(),"growAchievement",new SDKParams(param));
    }

    public void makeAchievement(Map<String,String> param){
        GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(),"makeAchievement",new SDKParams(param));
    }

    public void completeAchievement(Map<String,String> param){
        GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(),"completeAchievement",new SDKParams(param));
    }

    public void bindTapUser(){
        GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(),"bindTapUser",new SDKParams());
    }

}

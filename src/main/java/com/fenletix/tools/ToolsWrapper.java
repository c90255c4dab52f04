/*
 * Instance methods that forward each call to the shared ToolsManager singleton, so any number of
 * wrappers share one worker thread and one listener path.
 */
package com.fenletix.tools;

public class ToolsWrapper {
    public String getHardwareDeviceInfo(){
        return ToolsManager.getInstance().getHardwareDeviceInfo();
    }

    public String getSoftwareDeviceInfo(){
        return ToolsManager.getInstance().getSoftwareDeviceInfo();
    }

    /**
     * Async results go to the FENLETIX listeners, not to the caller.
     */
    public void getHardwareDeviceInfoAsync(){
        ToolsManager.getInstance().getHardwareDeviceInfoAsync();
    }

    public void getSoftwareDeviceInfoAsync(){
        ToolsManager.getInstance().getSoftwareDeviceInfoAsync();
    }
}

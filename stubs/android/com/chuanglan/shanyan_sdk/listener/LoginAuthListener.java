// Stand-in for the ShanYan one-click login SDK (com.chuanglan.shanyan_sdk), not available here.
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}

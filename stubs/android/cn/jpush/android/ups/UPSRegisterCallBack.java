// Stand-in for the JPush Android client's cn.jpush.android.ups.UPSRegisterCallBack.
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult result);
}

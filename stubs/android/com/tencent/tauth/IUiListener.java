// Stand-in for the QQ connect SDK (com.tencent.tauth), not available here: the sign-in listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}

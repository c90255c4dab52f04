// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), not available here: a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}

// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), not available here: the answer to a
// share request (nothing in the project sends one).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}

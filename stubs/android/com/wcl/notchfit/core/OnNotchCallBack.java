// Stand-in for the notchfit library (outside code, not served): receives the notch found.
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}

// Stand-in for the vivo push client (com.vivo.push, not served by any registry): called members only.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}

// Stand-in for the vivo push client (com.vivo.push.d.a, guide-dialog request data): called members only.
package com.vivo.push.d;

public final class a {
    final g params;

    public a(g params) {
        this.params = params;
    }
}

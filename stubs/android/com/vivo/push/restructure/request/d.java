// Stand-in for the vivo push client (com.vivo.push.restructure.request.d, the request sender): called members only.
// There is no vivo push service here, so requests are dropped.
package com.vivo.push.restructure.request;

public final class d {
    private static final d instance = new d();

    public static d a() {
        return instance;
    }

    public void a(b<?> request) {
    }
}

// Stand-in for the vivo push client (com.vivo.push.restructure.request.b, a request to the push service): called members only.
package com.vivo.push.restructure.request;

public class b<T> {
    final Object data;
    final Object callback;
    final long timeoutMillis;

    public b(Object data, Object callback, long timeoutMillis) {
        this.data = data;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }
}

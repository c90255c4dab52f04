// Stand-in for the vivo push client (com.vivo.push.d.g, guide-dialog parameters): called members only.
package com.vivo.push.d;

public final class g {
    final long interval;
    final Object source;
    final boolean forceShow;

    public g(Object source, boolean forceShow) {
        this(0L, source, forceShow);
    }

    public g(long interval, Object source, boolean forceShow) {
        this.interval = interval;
        this.source = source;
        this.forceShow = forceShow;
    }
}

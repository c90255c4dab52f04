// Stand-in for the vivo push client (com.vivo.push.util.v): called members only. It has nothing to
// give here.
package com.vivo.push.util;

public final class v {
    public static Object a() {
        return null;
    }
}

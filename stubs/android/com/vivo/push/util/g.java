// Stand-in for the vivo push client (com.vivo.push.util.g, its worker executor): called members only.
package com.vivo.push.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class g {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static Executor a() {
        return executor;
    }
}

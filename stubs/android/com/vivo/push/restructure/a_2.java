// Stand-in for the vivo push client (com.vivo.push.restructure.a_2, its state holder): called members only.
// Without the vivo push service, the guide-dialog feature (16384) reads as unsupported.
package com.vivo.push.restructure;

import android.app.Activity;

public final class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /** Feature switches. */
    public a_2 g() {
        return this;
    }

    /** Page state. */
    public a_2 f() {
        return this;
    }

    public boolean a(int feature) {
        return false;
    }

    public boolean b(Activity activity) {
        return false;
    }
}

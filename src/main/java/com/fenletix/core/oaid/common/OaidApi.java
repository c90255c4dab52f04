/*
 * One OAID source: support says whether it applies on this device, and getOaid delivers the id to
 * the observer.
 */
package com.fenletix.core.oaid.common;

import android.content.Context;

public interface OaidApi {
    boolean support(Context context);

    void getOaid(Context context, IOaidObserver observer);
}

/*
 * Callback for one OAID source; the id arrives wrapped in Oaid.
 */
package com.fenletix.core.oaid.common;

public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}

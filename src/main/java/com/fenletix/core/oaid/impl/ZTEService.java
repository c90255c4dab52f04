/*
 * Receives the ZTE service connection and drops its binder into a queue for a waiting thread to
 * take.
 */
package com.fenletix.core.oaid.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the binder of the ZTE MSA id service to ZTEImpl, which waits on BINDER_QUEUE.
 */
public class ZTEService implements ServiceConnection {

    /**
     * Static and unbounded, shared by every connection; a binder left by an earlier bind stays
     * queued until someone takes it.
     */
    public static final LinkedBlockingQueue<IBinder> BINDER_QUEUE = new LinkedBlockingQueue<>();

    public ZTEService() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BINDER_QUEUE.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}

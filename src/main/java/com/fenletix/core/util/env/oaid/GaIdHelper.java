/*
 * Binds to the Play services advertising-id service and waits up to one second for its binder. It
 * then calls transaction 1 with the interface token and reads the id string from the reply. The
 * service is unbound whatever happens. The connection callback is delivered on the main thread, so
 * waiting there would never end; that is why the method refuses the main thread. A one-slot queue
 * carries the binder from the callback to the waiting thread.
 */
package com.fenletix.core.util.env.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the Google advertising id from the Play services identifier service. Throws when called
 * on the main thread, when Play services is missing or when it does not answer in time.
 */
public class GaIdHelper {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final long BIND_TIMEOUT_MS = 1000;

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws PackageManager.NameNotFoundException when Play services is not installed, before
        // any bind is attempted.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        // Capacity 1: a repeated connect callback's offer fails instead of queuing a second
        // binder.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    queue.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(GMS_PACKAGE);
        // bindService returns false when no service matches the intent, and the method throws
        // without waiting.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services not available");
        }
        try {
            // Waits at most BIND_TIMEOUT_MS, 1000 ms. The outer finally unbinds whether the wait
            // succeeds, times out or the transaction throws.
            IBinder binder = queue.poll(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (binder == null) {
                throw new TimeoutException("advertising id service not connected");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply before the id string is
                // read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                // Both parcels go back to the pool on success and on failure.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}

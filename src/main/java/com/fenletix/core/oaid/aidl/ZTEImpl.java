/*
 * Reads the device OAID from a vendor identifier source, picking the route by SDK level. On Q (API
 * 29) and below it checks that the ID_PACKAGE app is installed, starts one of its services, binds
 * to another through the shared ZTEService connection, waits on BINDER_QUEUE for the binder and
 * reads the ID through ZTEInterface. Above Q it builds the ZTE_MANAGER system class by reflection
 * and calls its getOAID. Results are both returned and passed to the OaidImpl callback, and a
 * holder class supplies one shared instance.
 */
package com.fenletix.core.oaid.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;
import com.fenletix.core.oaid.impl.ZTEService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Objects;

public class ZTEImpl {
    private static final String ID_PACKAGE = "com.mdid.msa";
    private static final String ZTE_MANAGER = "android.app.ZteDeviceIdentifyManager";

    /**
     * One connection object serves every call; getOAID29 binds it and unbinds it again after each
     * read.
     */
    private final ZTEService mService = new ZTEService();

    /**
     * The holder class is only initialized on the first getInstance call, so the instance is
     * created lazily, and JVM class initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final ZTEImpl instance = new ZTEImpl();
    }

    public static ZTEImpl getInstance() {
        return ZTEImpl.InstanceHolder.instance;
    }

    public boolean isSupport(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return checkSupport29(context);
        } else {
            return checkSupport30();
        }
    }

    /**
     * Support above Q means the manager class loads and declares a Context constructor; any lookup
     * exception yields false.
     */
    private boolean checkSupport30() {
        try {
            Class<?> clazz = Class.forName(ZTE_MANAGER);
            if (clazz == null) {
                return false;
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
            return constructor != null;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * getPackageInfo throws when the package is missing, so reaching return true means it is
     * installed.
     */
    private boolean checkSupport29(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ID_PACKAGE, 0);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Builds a new manager with the context and calls getOAID(Context) on it. A null ID reaches
     * the callback as "" but is returned as null; on any reflection failure the error is logged,
     * the callback is skipped and null is returned.
     */
    private static String getOAID30(final Context context, OaidImpl impl) {

        Object device;
        String oaid = null;
        try {
            Class<?> zteManagerClass = Class.forName(ZTE_MANAGER);
            if (zteManagerClass != null) {
                Constructor<?> constructor = zteManagerClass.getDeclaredConstructor(Context.class);
                if (constructor != null) {
                    device = constructor.newInstance(context);
                    Method method = zteManagerClass.getDeclaredMethod("getOAID", Context.class);
                    oaid = (String) method.invoke(device, context);
                    impl.onCompleted(Objects.requireNonNullElse(oaid, ""));
                    return oaid;
                }
            }

            impl.onCompleted("");
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
        return null;
    }

    /**
     * Failures are only logged, so the bind in getOAID29 still goes ahead if this start fails.
     */
    private static void startMsaklServer(String packageName, Context context) {
        Intent intent = new Intent();
        intent.setClassName(ID_PACKAGE, "com.mdid.msa.service.MsaKlService");
        intent.setAction("com.bun.msa.action.start.service");
        intent.putExtra("com.bun.msa.param.pkgname", packageName);
        try {
            intent.putExtra("com.bun.msa.param.runinset", true);
            context.startService(intent);
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
    }

    public String getRomOAID(Context context, OaidImpl impl) {
        return bindZTEServiceGetOAID(context, impl);
    }

    public String bindZTEServiceGetOAID(Context context, OaidImpl impl) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return getOAID29(context, impl);
        } else {
            return getOAID30(context, impl);
        }
    }

    private String getOAID29(Context context, OaidImpl impl) {
        String oaid = "";
        try {
            String packageName = context.getPackageName();
            startMsaklServer(packageName, context);

            Intent intent = new Intent();
            intent.setClassName(ID_PACKAGE, "com.mdid.msa.service.MsaIdService");
            intent.setAction("com.bun.msa.action.bindto.service");
            intent.putExtra("com.bun.msa.param.pkgname", packageName);

            // When binding is refused, the callback and caller both get the empty string.
            boolean isBind = context.bindService(intent, mService, Context.BIND_AUTO_CREATE);
            if (!isBind) {
                impl.onCompleted(oaid);
                return oaid;
            }
            // take() blocks the calling thread until ZTEService puts a binder on the queue. If
            // this line throws, the unbind below is skipped and the callback receives "".
            oaid = (new ZTEInterface(ZTEService.BINDER_QUEUE.take()).getOAID());

            try {
                context.unbindService(mService);
            } catch (Throwable throwable) {
                OAIDLog.print(throwable);
            }
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
        impl.onCompleted(oaid);
        return oaid;
    }

    static class ZTEInterface implements IInterface {

        private final IBinder mIBinder;

        ZTEInterface(IBinder binder) {
            this.mIBinder = binder;
        }

        @Override
        public IBinder asBinder() {
            return mIBinder;
        }

        /**
         * Writes the interface token, sends transaction code 3 and checks the reply for a remote
         * exception before reading the string. Any failure is logged and null is returned, and the
         * caller passes that null on unchanged.
         */
        public String getOAID() {
            String oaid = null;
            try {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String DESCRIPTOR = "com.bun.lib.MsaIdInterface";
                data.writeInterfaceToken(DESCRIPTOR);
                mIBinder.transact(3, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
                data.recycle();
                reply.recycle();

            } catch (Throwable e) {
                OAIDLog.print(e);
            }
            return oaid;
        }

    }

}

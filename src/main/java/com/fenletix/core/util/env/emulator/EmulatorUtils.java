/*
 * Reports an emulator when any one of several Build fields carries a known emulator marker, or
 * when any of the listed QEMU files exists. The first hit returns true.
 */
package com.fenletix.core.util.env.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Build and file traces left by the common Android emulators.
 */
public class EmulatorUtils {

    private static final String[] QEMU_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so"};

    public static boolean isEmulator(Context context) {
        // String.valueOf turns a null Build field into "null", so the string tests below do not
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        // Reached only when no Build field matched; the context parameter is not used.
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * initSensor builds one getter per call. start registers for each available type, records it in
 * pending, then either finishes at once or schedules finish after TIMEOUT_MS on the main looper.
 * onSensorChanged stores each type's first event in SensorDataManager and finishes when pending is
 * empty. finish checks done, so unregistering and the callback happen once, whichever path arrives
 * first. The methods that touch pending and done are synchronized on the getter.
 */
package com.fenletix.core.util.env.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.fenletix.core.util.env.utils.callback.AsynchronousCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Takes one reading of each of nine sensor types into SensorDataManager. Calls back once: when
 * every present sensor has answered, or after TIMEOUT_MS, or at once when none is present.
 */
public class MultipleSensorInfoGetter implements SensorEventListener {

    private static final long TIMEOUT_MS = 1000;
    private static final int[] TYPES = {Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_LIGHT, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_AMBIENT_TEMPERATURE};

    private final SensorManager sensorManager;
    private final AsynchronousCallback callback;
    /**
     * Types that were registered but not read yet; each entry is removed at most once.
     */
    private final Set<Integer> pending = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by finish; once set, later events and the timer do nothing.
     */
    private boolean done;

    private MultipleSensorInfoGetter(SensorManager sensorManager, AsynchronousCallback callback) {
        this.sensorManager = sensorManager;
        this.callback = callback;
    }

    public static void initSensor(Context context, AsynchronousCallback callback) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        new MultipleSensorInfoGetter(manager, callback).start();
    }

    private synchronized void start() {
        if (sensorManager != null) {
            for (int type : TYPES) {
                Sensor sensor = sensorManager.getDefaultSensor(type);
                // A type counts only if the device has that sensor and registration succeeds. For
                // example, a device without an ambient thermometer skips TYPE_AMBIENT_TEMPERATURE.
                if (sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    pending.add(type);
                }
            }
        }
        if (pending.isEmpty()) {
            // With nothing registered, the callback runs at once on the thread that called
            // initSensor.
            finish();
        } else {
            // The timer is not cancelled when every sensor answers first; done turns its finish
            // into a no-op.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, TIMEOUT_MS);
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        // remove returns false for a type already read, so only the first event of each type is
        // stored.
        if (done || !pending.remove(type)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < event.values.length; i++) {
            // Joins the values with commas; for example {0.1, 9.8, 0.0} becomes "0.1,9.8,0.0".
            text.append(i == 0 ? "" : ",").append(event.values[i]);
        }
        SensorDataManager.getInstance().setReading(type, text.toString());
        if (pending.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private synchronized void finish() {
        if (done) {
            return;
        }
        done = true;
        if (sensorManager != null) {
            // One call unregisters the listener from every sensor it was registered on.
            sensorManager.unregisterListener(this);
        }
        callback.onSuccess();
    }
}

/*
 * MultipleSensorInfoGetter in the same package fills this store through the package-private
 * setReading. Each public getter reads one sensor type through the synchronized get, so reads and
 * writes from different threads do not overlap.
 */
package com.fenletix.core.util.env.sensors;

import android.hardware.Sensor;

import java.util.HashMap;
import java.util.Map;

/**
 * The first reading of each sensor type, as "v0,v1,..."; "" for a type not read.
 */
public class SensorDataManager {

    private final Map<Integer, String> readings = new HashMap<>();

    private static class SingletonHolder {
        private static final SensorDataManager INSTANCE = new SensorDataManager();
    }

    public static SensorDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    synchronized void setReading(int sensorType, String value) {
        // A later reading for the same type, for example from a second initSensor call, replaces
        // the earlier one.
        readings.put(sensorType, value);
    }

    private synchronized String get(int sensorType) {
        String value = readings.get(sensorType);
        // Never returns null: a type that was never read gives "".
        return value == null ? "" : value;
    }

    public String getGravity_sensor() {
        return get(Sensor.TYPE_GRAVITY);
    }

    public String getAcceleration_sensor() {
        return get(Sensor.TYPE_ACCELEROMETER);
    }

    public String getGyroscope_sensor() {
        return get(Sensor.TYPE_GYROSCOPE);
    }

    public String getLight_sensor() {
        return get(Sensor.TYPE_LIGHT);
    }

    public String getMagnetic_sensor() {
        return get(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public String getDistance_sensor() {
        return get(Sensor.TYPE_PROXIMITY);
    }

    public String getLinear_acceleration_sensor() {
        return get(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public String getRotation_vector_sensor() {
        return get(Sensor.TYPE_ROTATION_VECTOR);
    }

    public String getTemperature_sens() {
        return get(Sensor.TYPE_AMBIENT_TEMPERATURE);
    }
}

/*
 * Forwards sensor lookups and listener registration to the given SensorManager. Both register
 * methods return the framework's result, which is false when the sensor cannot be registered.
 * Events arrive on the main thread, or on the handler's thread in the Handler variant.
 */
package device.access;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.List;

import app.hooks.SensorHook;

/** Default sensor handler: asks the framework's SensorManager. */
public class SensorAccess implements SensorHook {
    @Override
    public Sensor getDefaultSensor(SensorManager sensorManager, int type) {
        // Returns null when the device has no sensor of this type.
        return sensorManager.getDefaultSensor(type);
    }

    @Override
    public boolean registerListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rateUs) {
        // rateUs is either a sampling period in microseconds or one of the SENSOR_DELAY constants.
        return sensorManager.registerListener(listener, sensor, rateUs);
    }

    @Override
    public List<Sensor> getSensorList(SensorManager sensorManager, int type) {
        return sensorManager.getSensorList(type);
    }

    @Override
    public boolean registerListenerWithHandler(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rateUs, Handler handler) {
        return sensorManager.registerListener(listener, sensor, rateUs, handler);
    }
}

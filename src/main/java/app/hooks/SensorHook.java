/*
 * Declares hook points for finding sensors by type and registering listeners, with or without a
 * Handler.
 */
package app.hooks;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SensorHook {
    /**
     * Null stands for no default sensor of the requested type.
     */
    @Nullable
    Sensor getDefaultSensor(@NonNull SensorManager sensorManager, int type);

    /**
     * As with SensorManager.registerListener, the boolean result reports whether registration
     * succeeded.
     */
    boolean registerListener(@NonNull SensorManager sensorManager, SensorEventListener listener, Sensor sensor,
                             int rateUs);

    List<Sensor> getSensorList(@NonNull SensorManager sensorManager, int type);

    boolean registerListenerWithHandler(@NonNull SensorManager sensorManager, SensorEventListener listener,
                                               Sensor sensor, int rateUs, Handler handler);
}

/*
 * Both getters return the adapter's values unchanged, with no null or permission checks, so any
 * SecurityException from the framework reaches the caller.
 */
package device.access;

import android.bluetooth.BluetoothAdapter;

import app.hooks.BluetoothAdapterHook;

/** Default Bluetooth adapter handler: reads the framework's adapter. */
public class BluetoothAccess implements BluetoothAdapterHook {
    @Override
    public String getAddress(BluetoothAdapter adapter) {
        return adapter.getAddress();
    }

    @Override
    public String getName(BluetoothAdapter adapter) {
        return adapter.getName();
    }
}

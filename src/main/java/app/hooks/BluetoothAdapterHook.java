/*
 * Declares hook points for reading the local Bluetooth adapter's name and its address, which may
 * be null.
 */
package app.hooks;

import android.bluetooth.BluetoothAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface BluetoothAdapterHook {
    @Nullable String getAddress(@NonNull BluetoothAdapter adapter);
    String getName(@NonNull BluetoothAdapter adapter);
}

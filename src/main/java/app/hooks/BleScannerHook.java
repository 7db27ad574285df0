/*
 * Declares hook points for starting and stopping Bluetooth LE scans, taking the scanner explicitly
 * alongside the usual filter, settings and callback arguments.
 */
package app.hooks;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

import androidx.annotation.NonNull;

public interface BleScannerHook {
    void startScan(@NonNull BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);
    void stopScan(@NonNull BluetoothLeScanner scanner, ScanCallback callback);
}

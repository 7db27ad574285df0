/*
 * Forwards the start and stop of an LE scan to the given BluetoothLeScanner; results go straight
 * to the caller's ScanCallback.
 */
package device.access;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

import app.hooks.BleScannerHook;

/** Default BLE scan handler: starts and stops the framework's scan. */
public class BleScanAccess implements BleScannerHook {
    @Override
    public void startScan(BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // A null filter list starts an unfiltered scan.
        scanner.startScan(filters, settings, callback);
    }

    @Override
    public void stopScan(BluetoothLeScanner scanner, ScanCallback callback) {
        // The scan to stop is identified by its callback, so this needs the same object passed to
        // startScan.
        scanner.stopScan(callback);
    }
}

/*
 * Combines the thirteen hook interfaces into one type, so a single implementation can serve all of
 * them.
 */
package app.hooks;

public interface AllSystemHooks extends WifiInfoHook, TelephonyHook, SettingsHook, LocationHook, PackageQueryHook, BleScannerHook, AccountManagerHook, SensorHook, ClipboardHook, PackageInfoHook, WifiManagerHook, RuntimeExecHook, BluetoothAdapterHook {
}

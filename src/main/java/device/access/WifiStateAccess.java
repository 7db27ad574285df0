/*
 * Forwards Wi-Fi state queries to the given WifiManager.
 */
package device.access;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import app.hooks.WifiManagerHook;

/** Default Wi-Fi state handler: asks the framework's WifiManager. */
public class WifiStateAccess implements WifiManagerHook {
    @Override
    public boolean isWifiEnabled(WifiManager wm) {
        return wm.isWifiEnabled();
    }

    @Override
    public List<ScanResult> getScanResults(WifiManager wm) {
        // Returns the results of the last completed scan and starts no new one.
        return wm.getScanResults();
    }

    @Override
    public int getWifiState(WifiManager wm) {
        // Unlike isWifiEnabled, the state also shows the enabling and disabling transitions.
        return wm.getWifiState();
    }
}

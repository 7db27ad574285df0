/*
 * Declares hook points for the Wi-Fi enabled flag, its integer state and the latest scan results.
 */
package app.hooks;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import androidx.annotation.NonNull;

public interface WifiManagerHook {
    boolean isWifiEnabled(@NonNull WifiManager wm);
    List<ScanResult> getScanResults(@NonNull WifiManager wm);
    int getWifiState(@NonNull WifiManager wm);

}

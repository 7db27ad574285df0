/*
 * Declares hook points for Wi-Fi connection details read from WifiInfo, plus a NetworkInterface
 * hardware address that may throw SocketException.
 */
package app.hooks;

import android.net.wifi.WifiInfo;

import java.net.NetworkInterface;
import java.net.SocketException;

import androidx.annotation.NonNull;

public interface WifiInfoHook {
    String getBssid(@NonNull WifiInfo info);
    int getNetworkId(@NonNull WifiInfo info);
    String getMacAddress(@NonNull WifiInfo info);
    String getSsid(@NonNull WifiInfo info);
    int getIpAddress(@NonNull WifiInfo info);
    byte[] getHardwareAddress(@NonNull NetworkInterface thiz) throws SocketException;
}

/*
 * Forwards getters of a WifiInfo, plus the hardware address of a NetworkInterface, returning the
 * framework's values unchanged.
 */
package device.access;

import android.net.wifi.WifiInfo;

import java.net.NetworkInterface;
import java.net.SocketException;

import app.hooks.WifiInfoHook;

/** Default Wi-Fi connection handler: reads the framework's WifiInfo and network interfaces. */
public class WifiAccess implements WifiInfoHook {
    @Override
    public String getBssid(WifiInfo info) {
        return info.getBSSID();
    }

    @Override
    public int getNetworkId(WifiInfo info) {
        return info.getNetworkId();
    }

    @Override
    public String getMacAddress(WifiInfo info) {
        return info.getMacAddress();
    }

    @Override
    public String getSsid(WifiInfo info) {
        // A valid UTF-8 SSID comes wrapped in double quotes.
        return info.getSSID();
    }

    @Override
    public int getIpAddress(WifiInfo info) {
        return info.getIpAddress();
    }

    @Override
    public byte[] getHardwareAddress(NetworkInterface thiz) throws SocketException {
        // Returns null when the interface has no hardware address, as with loopback.
        return thiz.getHardwareAddress();
    }
}

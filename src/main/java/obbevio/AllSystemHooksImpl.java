/*
 * Implements AllSystemHooks by forwarding each hooked call, with its arguments unchanged, to one
 * of thirteen device.access delegates grouped by the kind of system API, and returning whatever
 * that delegate returns. The hooked object (WifiInfo, TelephonyManager, PackageManager, Runtime
 * and so on) comes in as the first argument, so a delegate sees both the receiver and the call's
 * own parameters. Each instance builds its delegates once, in its field initializers, and keeps no
 * other state and takes no locks, so what a hook does, and how it behaves across threads, rests
 * entirely on its delegate. Exceptions a delegate throws pass through untouched.
 */
package obbevio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ModuleInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;

import app.hooks.AllSystemHooks;
import device.access.AccountsAccess;
import device.access.BleScanAccess;
import device.access.BluetoothAccess;
import device.access.ClipboardAccess;
import device.access.LocationAccess;
import device.access.PackageAccess;
import device.access.PackageInfoAccess;
import device.access.SensorAccess;
import device.access.SettingsAccess;
import device.access.ShellAccess;
import device.access.TelephonyAccess;
import device.access.WifiAccess;
import device.access.WifiStateAccess;

/**
 * Every hook at once: each call is passed to the default handler of its kind in device.access.
 */
public class AllSystemHooksImpl implements AllSystemHooks {
    /**
     * Each delegate is created when this object is constructed and never replaced, so every hook
     * of one kind on this instance reaches the same delegate object and any state it keeps.
     */
    private final WifiAccess wifi = new WifiAccess();
    /**
     * Handles the telephony hooks and also the three serial-number hooks and the default id,
     * subscriber and operator hooks, which take no TelephonyManager.
     */
    private final TelephonyAccess telephony = new TelephonyAccess();
    /**
     * Backs both the secure and the system settings lookups; the ContentResolver and key go
     * through as given.
     */
    private final SettingsAccess settings = new SettingsAccess();
    private final LocationAccess location = new LocationAccess();
    /**
     * Handles the PackageManager list queries and the two ActivityManager hooks; the
     * single-package lookup goes to packageInfo instead.
     */
    private final PackageAccess packages = new PackageAccess();
    private final BleScanAccess bleScan = new BleScanAccess();
    private final AccountsAccess accounts = new AccountsAccess();
    private final SensorAccess sensors = new SensorAccess();
    private final ClipboardAccess clipboard = new ClipboardAccess();
    private final PackageInfoAccess packageInfo = new PackageInfoAccess();
    /**
     * Takes the WifiManager hooks, while the WifiInfo and NetworkInterface hooks go to wifi.
     */
    private final WifiStateAccess wifiState = new WifiStateAccess();
    /**
     * Receives Runtime.exec hooks with the Runtime instance as its first argument.
     */
    private final ShellAccess shell = new ShellAccess();
    /**
     * Takes the BluetoothAdapter address and name hooks; BLE scanning goes to bleScan instead.
     */
    private final BluetoothAccess bluetooth = new BluetoothAccess();

    /**
     * The WifiInfo hooks all pass the same WifiInfo object on to wifi; none reads it here, so a
     * null info reaches the delegate as null.
     */
    @Override
    public String getBssid(WifiInfo info) {
        return wifi.getBssid(info);
    }

    @Override
    public int getNetworkId(WifiInfo info) {
        return wifi.getNetworkId(info);
    }

    @Override
    public String getMacAddress(WifiInfo info) {
        return wifi.getMacAddress(info);
    }

    @Override
    public String getSsid(WifiInfo info) {
        return wifi.getSsid(info);
    }

    @Override
    public int getIpAddress(WifiInfo info) {
        return wifi.getIpAddress(info);
    }

    /**
     * thiz is the NetworkInterface whose hardware address is being read; a SocketException from
     * the delegate reaches the caller unchanged, as the declared throws allows.
     */
    @Override
    public byte[] getHardwareAddress(NetworkInterface thiz) throws SocketException {
        return wifi.getHardwareAddress(thiz);
    }

    /**
     * No TelephonyManager is passed here or in the other two default hooks, so the delegate gets
     * no receiver from the caller for these calls.
     */
    @Override
    public String getDefaultDeviceId() {
        return telephony.getDefaultDeviceId();
    }

    @Override
    public String getDeviceId(TelephonyManager tm) {
        return telephony.getDeviceId(tm);
    }

    @Override
    public String getDefaultSubscriberId() {
        return telephony.getDefaultSubscriberId();
    }

    /**
     * slotId is forwarded with no range check here, the same as in the other ForSlot and ForIndex
     * hooks.
     */
    @Override
    public String getDeviceIdForSlot(TelephonyManager tm, int slotId) {
        return telephony.getDeviceIdForSlot(tm, slotId);
    }

    @Override
    public String getSubscriberId(TelephonyManager tm) {
        return telephony.getSubscriberId(tm);
    }

    @Override
    public String getLine1Number(TelephonyManager tm) {
        return telephony.getLine1Number(tm);
    }

    @Override
    public String getSimSerialNumber(TelephonyManager tm) {
        return telephony.getSimSerialNumber(tm);
    }

    @Override
    public String getImei(TelephonyManager tm) {
        return telephony.getImei(tm);
    }

    @Override
    public String getNetworkOperator(TelephonyManager tm) {
        return telephony.getNetworkOperator(tm);
    }

    @Override
    public int getPhoneType(TelephonyManager tm) {
        return telephony.getPhoneType(tm);
    }

    @Override
    public List<CellInfo> getAllCellInfo(TelephonyManager tm) {
        return telephony.getAllCellInfo(tm);
    }

    /**
     * Returns nothing, so whether the listener is registered for the events mask is decided and
     * reported only inside the delegate.
     */
    @Override
    public void listen(TelephonyManager tm, PhoneStateListener l, int events) {
        telephony.listen(tm, l, events);
    }

    @Override
    public String getSimOperatorForSlot(TelephonyManager tm, int slotId) {
        return telephony.getSimOperatorForSlot(tm, slotId);
    }

    @Override
    public int getSimStateForSlot(TelephonyManager tm, int slotId) {
        return telephony.getSimStateForSlot(tm, slotId);
    }

    @Override
    public String getSimOperator(TelephonyManager tm) {
        return telephony.getSimOperator(tm);
    }

    @Override
    public String getSimCountryIso(TelephonyManager tm) {
        return telephony.getSimCountryIso(tm);
    }

    @Override
    public String getNetworkTypeForSlot(TelephonyManager tm, int slotId) {
        return telephony.getNetworkTypeForSlot(tm, slotId);
    }

    @Override
    public String getDefaultSimOperator() {
        return telephony.getDefaultSimOperator();
    }

    @Override
    public String getVoiceMailNumber(TelephonyManager tm) {
        return telephony.getVoiceMailNumber(tm);
    }

    @Override
    public String getSubscriberIdForSlot(TelephonyManager tm, int slotId) {
        return telephony.getSubscriberIdForSlot(tm, slotId);
    }

    @Override
    public String getNetworkCountryIso(TelephonyManager tm) {
        return telephony.getNetworkCountryIso(tm);
    }

    /**
     * The three serial hooks take no arguments at all and share the telephony delegate with the
     * SIM and network hooks.
     */
    @Override
    public String getSerial() {
        return telephony.getSerial();
    }

    @Override
    public String getLegacySerial() {
        return telephony.getLegacySerial();
    }

    @Override
    public String getSerialForN() {
        return telephony.getSerialForN();
    }

    @Override
    public String getSimOperatorName(TelephonyManager tm) {
        return telephony.getSimOperatorName(tm);
    }

    @Override
    public int getSimState(TelephonyManager tm) {
        return telephony.getSimState(tm);
    }

    /**
     * The parameter named slotId is forwarded as the index argument of the delegate's call.
     */
    @Override
    public String getImeiForIndex(TelephonyManager tm, int slotId) {
        return telephony.getImeiForIndex(tm, slotId);
    }

    @Override
    public String getMeid(TelephonyManager tm) {
        return telephony.getMeid(tm);
    }

    @Override
    public String getMeidForIndex(TelephonyManager tm, int slotId) {
        return telephony.getMeidForIndex(tm, slotId);
    }

    @Override
    public String getNetworkOperatorName(TelephonyManager tm) {
        return telephony.getNetworkOperatorName(tm);
    }

    /**
     * key names a Settings entry; what comes back for an absent key is left to the delegate.
     */
    @Override
    public String getSecureSetting(ContentResolver res, String key) {
        return settings.getSecureSetting(res, key);
    }

    @Override
    public String getSystemSetting(ContentResolver res, String key) {
        return settings.getSystemSetting(res, key);
    }

    /**
     * Provider hooks name a provider string and best-provider hooks a Criteria instead; Intent
     * variants carry a PendingIntent and the others a LocationListener, with or without a Looper,
     * each forwarded as received.
     */
    @Override
    public void requestProviderUpdatesIntent(LocationManager lm, String provider, long minTime, float minDistance, PendingIntent intent) {
        location.requestProviderUpdatesIntent(lm, provider, minTime, minDistance, intent);
    }

    @Override
    public void requestProviderUpdatesLooper(LocationManager lm, String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        location.requestProviderUpdatesLooper(lm, provider, minTime, minDistance, listener, looper);
    }

    @Override
    public void requestBestProviderUpdatesIntent(LocationManager lm, long minTime, float minDistance, Criteria criteria, PendingIntent intent) {
        location.requestBestProviderUpdatesIntent(lm, minTime, minDistance, criteria, intent);
    }

    /**
     * No caching is done here, so each call reaches the delegate and its Location is handed back
     * directly.
     */
    @Override
    public Location getLastKnownLocation(LocationManager lm, String provider) {
        return location.getLastKnownLocation(lm, provider);
    }

    @Override
    public void requestProviderUpdates(LocationManager lm, String provider, long minTime, float minDistance, LocationListener listener) {
        location.requestProviderUpdates(lm, provider, minTime, minDistance, listener);
    }

    @Override
    public void requestBestProviderUpdates(LocationManager lm, long minTime, float minDistance, Criteria criteria, LocationListener listener, Looper looper) {
        location.requestBestProviderUpdates(lm, minTime, minDistance, criteria, listener, looper);
    }

    /**
     * flags is the PackageManager flag mask of the hooked call, passed through without change in
     * this and the other list queries.
     */
    @Override
    public List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
        return packages.queryIntentActivities(pm, intent, flags);
    }

    @Override
    public List<ModuleInfo> getInstalledModules(PackageManager pm, int flags) {
        return packages.getInstalledModules(pm, flags);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) {
        return packages.getInstalledApplications(pm, flags);
    }

    /**
     * uid is passed through as is, and the array returned is the delegate's.
     */
    @Override
    public String[] getPackagesForUidList(PackageManager pm, int uid) {
        return packages.getPackagesForUidList(pm, uid);
    }

    /**
     * SecurityException is unchecked but listed in the signature; it propagates from the delegate
     * as is.
     */
    @Override
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager am, int maxNum) throws SecurityException {
        return packages.getRunningTasks(am, maxNum);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager am) {
        return packages.getRunningAppProcesses(am);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        return packages.getInstalledPackages(pm, flags);
    }

    /**
     * The filters, settings and callback of the BLE scan go through untouched to bleScan.
     */
    @Override
    public void startScan(BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        bleScan.startScan(scanner, filters, settings, callback);
    }

    @Override
    public void stopScan(BluetoothLeScanner scanner, ScanCallback callback) {
        bleScan.stopScan(scanner, callback);
    }

    /**
     * Both account hooks return the delegate's array directly.
     */
    @Override
    public Account[] getAccounts(AccountManager am) {
        return accounts.getAccounts(am);
    }

    @Override
    public Account[] getAccountsByType(AccountManager am, String type) {
        return accounts.getAccountsByType(am, type);
    }

    @Override
    public Sensor getDefaultSensor(SensorManager sensorManager, int type) {
        return sensors.getDefaultSensor(sensorManager, type);
    }

    /**
     * rateUs is the sampling period handed on unchanged; the boolean result is the delegate's.
     */
    @Override
    public boolean registerListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rateUs) {
        return sensors.registerListener(sensorManager, listener, sensor, rateUs);
    }

    @Override
    public List<Sensor> getSensorList(SensorManager sensorManager, int type) {
        return sensors.getSensorList(sensorManager, type);
    }

    @Override
    public boolean registerListenerWithHandler(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rateUs, Handler handler) {
        return sensors.registerListenerWithHandler(sensorManager, listener, sensor, rateUs, handler);
    }

    /**
     * The clipboard hooks forward the ClipboardManager with the ClipData or text; setText and
     * setPrimaryClip return nothing, so their outcome shows only through later reads.
     */
    @Override
    public boolean hasPrimaryClip(ClipboardManager cm) {
        return clipboard.hasPrimaryClip(cm);
    }

    @Override
    public void setPrimaryClip(ClipboardManager cm, ClipData clip) {
        clipboard.setPrimaryClip(cm, clip);
    }

    @Override
    public ClipData getPrimaryClip(ClipboardManager cm) {
        return clipboard.getPrimaryClip(cm);
    }

    @Override
    public void setText(ClipboardManager cm, CharSequence text) {
        clipboard.setText(cm, text);
    }

    /**
     * Single-package lookup, kept apart from the list queries in packages; a NameNotFoundException
     * from the delegate reaches the caller.
     */
    @Override
    public PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageInfo.getPackageInfo(pm, packageName, flags);
    }

    /**
     * The WifiManager hooks pass the manager on; getWifiState returns the delegate's int as the
     * state code.
     */
    @Override
    public boolean isWifiEnabled(WifiManager wm) {
        return wifiState.isWifiEnabled(wm);
    }

    @Override
    public List<ScanResult> getScanResults(WifiManager wm) {
        return wifiState.getScanResults(wm);
    }

    @Override
    public int getWifiState(WifiManager wm) {
        return wifiState.getWifiState(wm);
    }

    /**
     * command is one string handed on unchanged; an IOException from starting the process
     * propagates, and the returned Process is the delegate's.
     */
    @Override
    public Process exec(Runtime thiz, String command) throws IOException {
        return shell.exec(thiz, command);
    }

    /**
     * Bluetooth adapter identity hooks, address and name, both forwarded with the adapter.
     */
    @Override
    public String getAddress(BluetoothAdapter adapter) {
        return bluetooth.getAddress(adapter);
    }

    @Override
    public String getName(BluetoothAdapter adapter) {
        return bluetooth.getName(adapter);
    }
}

/*
 * Wraps sensitive Android platform calls for telephony identifiers, Wi-Fi, Bluetooth, location,
 * sensors, accounts, clipboard, installed packages, settings and shell execution. Each static
 * wrapper first writes one log entry through ApiLogger using a SensitiveApi constant's message,
 * then hands the call to a delegate held in a public static field and returns whatever that
 * delegate returns. Most wrappers pass their arguments on unchanged; startBluetoothScan supplies
 * its own filter and settings values. The delegate fields are the only shared state, and they are
 * read at each call. No wrapper checks its arguments or catches exceptions, so behaviour on null
 * or failing input is decided by the delegate.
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

import app.hooks.AccountManagerHook;
import app.hooks.AllSystemHooks;
import app.hooks.BluetoothAdapterHook;
import app.hooks.BleScannerHook;
import app.hooks.ClipboardHook;
import app.hooks.LocationHook;
import app.hooks.PackageInfoHook;
import app.hooks.PackageQueryHook;
import app.hooks.RuntimeExecHook;
import app.hooks.SensorHook;
import app.hooks.SettingsHook;
import app.hooks.TelephonyHook;
import app.hooks.WifiInfoHook;
import app.hooks.WifiManagerHook;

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
import app.telephony.CachedTelephonyInfo;
import device.access.WifiAccess;
import device.access.WifiStateAccess;

import logging.ApiLogger;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;

import androidx.annotation.NonNull;

public class SystemApiProxy {

    public static AllSystemHooks defaultHandler = new AllSystemHooksImpl();
    /**
     * The delegate fields are public, static and non-final, so other code may assign a different
     * implementation of the same hook interface. Each wrapper reads its field when it is called,
     * so a replacement affects only later calls. If a field is set to null, the next wrapper using
     * it throws NullPointerException after its log entry has already been written.
     */
    public static AccountManagerHook accountImp = new AccountsAccess();
    /**
     * packageImp serves running processes, running tasks, intent queries, installed applications,
     * modules and packages, and uid lookups. Single-package lookups go through packageInfoImp
     * instead.
     */
    public static PackageQueryHook packageImp = new PackageAccess();
    public static BleScannerHook bleScanImp = new BleScanAccess();
    public static ClipboardHook clipImp = new ClipboardAccess();
    public static SettingsHook settingsImp = new SettingsAccess();
    /**
     * wifiInfoImp serves reads taken from a WifiInfo: SSID, BSSID, IP address and MAC address. It
     * also serves the hardware-address read from a NetworkInterface.
     */
    public static WifiInfoHook wifiInfoImp = new WifiAccess();
    public static LocationHook locationImp = new LocationAccess();
    public static SensorHook sensorImp = new SensorAccess();
    /**
     * phoneImp backs every telephony wrapper: serials, SIM fields, IMSI, IMEI, MEID, device id,
     * operator names, cell info and state listening.
     */
    public static TelephonyHook phoneImp = new CachedTelephonyInfo();
    public static PackageInfoHook packageInfoImp = new PackageInfoAccess();
    /**
     * Calls that take a WifiManager (scan results, Wi-Fi state, enabled check) go here, while
     * calls that take a WifiInfo go to wifiInfoImp.
     */
    public static WifiManagerHook wifiManagerImp = new WifiStateAccess();
    public static RuntimeExecHook runtimeImp = new ShellAccess();
    public static BluetoothAdapterHook bluetoothImp = new BluetoothAccess();

    //访问正在运行的进程列表
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        // Every wrapper logs before it delegates, so an entry is recorded even when the delegate
        // throws. The entry names only the API; neither the arguments nor the result are logged.
        ApiLogger.log(SensitiveApi.GET_RUNNING_PROCESS.getMessage());
        return packageImp.getRunningAppProcesses(activityManager);
    }

    //访问任务列表
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) throws SecurityException {
        // SecurityException is only declared and passed through, and by the time the delegate
        // could throw it the log entry is already written. maxNum reaches the delegate unchanged
        // and is not logged.
        ApiLogger.log(SensitiveApi.REQUEST_RUNNING_TASK.getMessage());
        return packageImp.getRunningTasks(activityManager, maxNum);
    }

    //访问WiFi信息之SSID
    public static String getWifiSsid(WifiInfo wifiInfo) {
        ApiLogger.log(SensitiveApi.GET_WIFI_SSID.getMessage());
        return wifiInfoImp.getSsid(wifiInfo);
    }

    //获取一组可访问的Wi-Fi接入点的信息
    public static List<ScanResult> getScanResults(@NonNull WifiManager wifiManager) {
        ApiLogger.log(SensitiveApi.GET_SCAN_RESULTS.getMessage());
        return wifiManagerImp.getScanResults(wifiManager);
    }

    //App可以通过Settings.Secure.ANDROID_ID来获取设备的ANDROID_ID
    public static String getSecureId(ContentResolver contentResolver, String key) {
        // The setting name is appended directly after the message, with no separator added here.
        // For example, key "android_id" produces the message followed by "name = android_id". This
        // keeps different settings read through this one method apart in the log.
        ApiLogger.log(SensitiveApi.GET_SECURE_ID.getMessage() + "name = " + key);
        return settingsImp.getSecureSetting(contentResolver, key);
    }

    //为了验证指定类型的传感器的可用否，getSensorList(Sensor.TYPE_ALL)可以用来访问所有的传感器设备
    public static List<Sensor> getSensorList(SensorManager sensorManager, int type) {
        ApiLogger.log(SensitiveApi.GET_SENSOR_LIST.getMessage());
        // type is forwarded as-is, so Sensor.TYPE_ALL reaches the delegate unchanged. The log does
        // not record which type was requested.
        return sensorImp.getSensorList(sensorManager, type);
    }

    //获取设备序列号
    public static String getSerial() {
        ApiLogger.log(SensitiveApi.GET_SERIAL.getMessage());
        // Unlike the other telephony wrappers, the three serial getters take no TelephonyManager,
        // so phoneImp must obtain the value without one. Each getter logs its own constant, so the
        // log shows which variant ran.
        return phoneImp.getSerial();
    }

    //获取设备序列号(低于Android N)
    public static String getLegacySerial() {
        ApiLogger.log(SensitiveApi.GET_SERIAL_FOR_LESS_N.getMessage());
        return phoneImp.getLegacySerial();
    }

    //获取设备序列号(Android N)
    public static String getSerialForN() {
        ApiLogger.log(SensitiveApi.GET_SERIAL_FOR_N.getMessage());
        return phoneImp.getSerialForN();
    }

    //获取SIM卡的国别
    public static String getSimCountryIsoForPhone(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_SIM_COUNTRY_ISO_FOR_PHONE.getMessage());
        return phoneImp.getSimCountryIso(telephonyManager);
    }

    //获取SIM卡ICC国别代码和该国别手机网络的运营商代码
    public static String getSimOperator(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_SIM_OPERATOR.getMessage());
        return phoneImp.getSimOperator(telephonyManager);
    }

    //获取SIM卡的运营商名字
    public static String getSimOperatorNameForPhone(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_SIM_OPERATOR_NAME_FOR_PHONE.getMessage());
        return phoneImp.getSimOperatorName(telephonyManager);
    }

    //获取SIM卡的序列号
    public static String getSimSerialNumber(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_SIM_SERIALNUMBER.getMessage());
        return phoneImp.getSimSerialNumber(telephonyManager);
    }

    //获取SIM的状态信息
    public static int getSimState(@NonNull TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_SIM_STATE.getMessage());
        return phoneImp.getSimState(telephonyManager);
    }

    //获取slot的SIM状态信息
    public static int getSimStateForIndex(@NonNull TelephonyManager telephonyManager, int slotId) {
        // This shares GET_SIM_STATE with getSimState, so only the appended suffix marks the
        // per-slot call; slot 1 gives "index = 1". The slot id is not range-checked here.
        ApiLogger.log(SensitiveApi.GET_SIM_STATE.getMessage() + "index = " + slotId);
        return phoneImp.getSimStateForSlot(telephonyManager, slotId);
    }

    //返回用户的IMSI
    public static String getImsi(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_IMSI.getMessage());
        return phoneImp.getSubscriberId(telephonyManager);
    }

    //获取slot的IMSI
    public static String getImsiForIndex(TelephonyManager telephonyManager, int slotId) {
        ApiLogger.log(SensitiveApi.GET_IMSI_INDEX.getMessage() + "index = " + slotId);
        // Unlike the other per-slot wrappers, this one logs a constant of its own, GET_IMSI_INDEX,
        // in addition to the index suffix.
        return phoneImp.getSubscriberIdForSlot(telephonyManager, slotId);
    }

    //按名称获取设备标识
    public static String getSystemId(ContentResolver contentResolver, String key) {
        // This uses the same "name = " suffix as getSecureId but logs GET_SECURE_ID1 and reads
        // through getSystemSetting. In the log, the two are told apart only by the message that
        // comes before the key.
        ApiLogger.log(SensitiveApi.GET_SECURE_ID1.getMessage() + "name = " + key);
        return settingsImp.getSystemSetting(contentResolver, key);
    }

    //获取Wi-Fi的状态
    public static int getWifiState(@NonNull WifiManager wifiManager) {
        ApiLogger.log(SensitiveApi.GET_WIFI_STATE.getMessage());
        return wifiManagerImp.getWifiState(wifiManager);
    }

    //获取粘贴板中是否有数据
    public static boolean hasPrimaryClip(ClipboardManager clipboardManager) {
        ApiLogger.log(SensitiveApi.HAS_PRIMARY_CLIP.getMessage());
        return clipImp.hasPrimaryClip(clipboardManager);
    }

    //检查WIFI是否可用
    public static boolean isWifiEnabled(@NonNull WifiManager wifiManager) {
        ApiLogger.log(SensitiveApi.IS_WIFI_ENABLED.getMessage());
        return wifiManagerImp.isWifiEnabled(wifiManager);
    }

    //监听设备中的电话信息
    public static void listenToTelephone(TelephonyManager telephonyManager, PhoneStateListener listener, int flag) {
        ApiLogger.log(SensitiveApi.LISTEN_TO_TELEPHONE.getMessage());
        // flag is forwarded unchanged and not logged, so the log does not show which phone-state
        // events were subscribed.
        phoneImp.listen(telephonyManager, listener, flag);
    }

    //根据给定的参数返回匹配活动的列表
    public static List<ResolveInfo> queryIntentActivities(PackageManager packageManager, Intent intent, int flags) {
        ApiLogger.log(SensitiveApi.QUERY_INTENT_ACTIVITIES.getMessage());
        return packageImp.queryIntentActivities(packageManager, intent, flags);
    }

    //注册监听器以接收传感器信息
    public static boolean listenToSensor(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rateUs) {
        ApiLogger.log(SensitiveApi.LISTEN_TO_SENSOR.getMessage());
        // Both sensor-listener wrappers log LISTEN_TO_SENSOR and return the delegate's boolean
        // as-is. The log cannot show whether the Handler variant was used.
        return sensorImp.registerListener(sensorManager, listener, sensor, rateUs);
    }

    //注册监听器以接收传感器信息，回调在指定Handler上执行
    public static boolean listenToSensorWithHandler(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rateUs, Handler handler) {
        ApiLogger.log(SensitiveApi.LISTEN_TO_SENSOR.getMessage());
        return sensorImp.registerListenerWithHandler(sensorManager, listener, sensor, rateUs, handler);
    }

    //在重大的定位事件发生时，Intent将被发送
    public static void requestLocationUpdates(LocationManager locationManager, long minTime, float minDistance, Criteria criteria, PendingIntent pendingIntent) {
        ApiLogger.log(SensitiveApi.REQUEST_LOCATION_CHANGE.getMessage());
        // Five location-update wrappers all log REQUEST_LOCATION_CHANGE and differ only in which
        // locationImp method they call. The choices are criteria with a PendingIntent (here),
        // criteria with a listener and Looper, or a named provider with a PendingIntent, a
        // listener, or a listener and Looper. minTime and minDistance are never logged.
        locationImp.requestBestProviderUpdatesIntent(locationManager, minTime, minDistance, criteria, pendingIntent);
    }
    //在Android中，利用Runtime类中的exec()函数可以调用Shell命令。该函数定义在Runtime类中。

    public static Process exec(Runtime runtime, String cmd) throws IOException {
        ApiLogger.log(SensitiveApi.RUNTIME_EXEC.getMessage());
        // The command string is not part of the log entry. An IOException from the delegate
        // propagates to the caller unchanged.
        return runtimeImp.exec(runtime, cmd);
    }

    //在重大的定位事件发生时，在指定Looper上回调监听器
    public static void requestLocationUpdatesWithLooper(LocationManager locationManager, long minTime, float minDistance, Criteria criteria, LocationListener locationListener, Looper looper) {
        ApiLogger.log(SensitiveApi.REQUEST_LOCATION_CHANGE.getMessage());
        locationImp.requestBestProviderUpdates(locationManager, minTime, minDistance, criteria, locationListener, looper);
    }

    //返回设备上的所有账户列表
    public static Account[] getAccounts(AccountManager accountManager) {
        ApiLogger.log(SensitiveApi.GET_ACCOUNTS.getMessage());
        return accountImp.getAccounts(accountManager);
    }

    //PendingIntent注册以检测指定的Provider位置发生变化时
    public static void requestLocationUpdatesByProvider(LocationManager locationManager, String provider, long minTime, float minDistance, PendingIntent pendingIntent) {
        ApiLogger.log(SensitiveApi.REQUEST_LOCATION_CHANGE.getMessage());
        locationImp.requestProviderUpdatesIntent(locationManager, provider, minTime, minDistance, pendingIntent);
    }

    //返回指定类型的设备上账户列表。
    public static Account[] getAccountsByType(AccountManager accountManager, String type) {
        ApiLogger.log(SensitiveApi.GET_ACCOUNTS_BY_TYPE.getMessage());
        // The account type is forwarded but not logged. Only the separate GET_ACCOUNTS_BY_TYPE
        // constant distinguishes this entry from getAccounts.
        return accountImp.getAccountsByType(accountManager, type);
    }

    // 条件位置监听变化
    public static void requestLocationUpdatesByProviderListener(LocationManager locationManager, String provider, long minTime, float minDistance, LocationListener listener) {
        ApiLogger.log(SensitiveApi.REQUEST_LOCATION_CHANGE.getMessage());
        // The provider name reaches the delegate but not the log, so entries from different
        // providers look the same.
        locationImp.requestProviderUpdates(locationManager, provider, minTime, minDistance, listener);
    }

    // 获得单元位置的信息
    public static List<CellInfo> getCellInfo(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_ALL_CELL_INFO.getMessage());
        return phoneImp.getAllCellInfo(telephonyManager);
    }

    //在指定的provider根据一定的时间间隔和移动距离收到位置变化时，在指定Looper上回调监听器
    public static void requestLocationUpdatesByProviderLooper(LocationManager locationManager, String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        ApiLogger.log(SensitiveApi.REQUEST_LOCATION_CHANGE.getMessage());
        locationImp.requestProviderUpdatesLooper(locationManager, provider, minTime, minDistance, listener, looper);
    }

    //获取其中的基本服务集标识符（BSSID),在IEEE 802.11无线局域网中与接入点的MAC地址等效
    public static String getWifiBssid(WifiInfo wifiInfo) {
        ApiLogger.log(SensitiveApi.GET_WIFI_BSSID.getMessage());
        // Like the SSID wrapper, this reads from the WifiInfo the caller passes and does not
        // obtain one itself.
        return wifiInfoImp.getBssid(wifiInfo);
    }

    //设置粘贴板数据
    public static void setPrimaryClipData(ClipboardManager clipboardManager, ClipData clip) {
        ApiLogger.log(SensitiveApi.SET_PRIMARY_CLIP.getMessage());
        clipImp.setPrimaryClip(clipboardManager, clip);
    }

    //获取MAC地址
    public static String getBluetoothAddress(BluetoothAdapter bluetoothAdapter) {
        ApiLogger.log(SensitiveApi.GET_BLUETOOTH_ADDRESS.getMessage());
        return bluetoothImp.getAddress(bluetoothAdapter);
    }

    //设置粘贴板内容
    public static void setPrimaryClipText(ClipboardManager clipboardManager, CharSequence text) {
        ApiLogger.log(SensitiveApi.SET_PRIMARY_CLIP.getMessage());
        // This shares SET_PRIMARY_CLIP with setPrimaryClipData, so the two writes look identical
        // in the log. The text goes to the delegate's setText; no ClipData is built here.
        clipImp.setText(clipboardManager, text);
    }

    //获取名称
    public static String getBluetoothName(BluetoothAdapter bluetoothAdapter) {
        ApiLogger.log(SensitiveApi.GET_BLUETOOTH_NAME.getMessage());
        return bluetoothImp.getName(bluetoothAdapter);
    }

    //开始蓝牙扫描
    public static void startBluetoothScan(BluetoothLeScanner bluetoothLeScanner, ScanCallback scanCallback) {
        ApiLogger.log(SensitiveApi.BLUETOOTH_START_SCAN.getMessage());
        // startBluetoothScan and startBluetoothScanWithFilters share BLUETOOTH_START_SCAN, so the
        // log does not show whether filters or settings were passed. This one passes no filters and
        // default settings on to the delegate's single startScan.
        bleScanImp.startScan(bluetoothLeScanner, null, new ScanSettings.Builder().build(), scanCallback);
    }

    //获取默认类型的传感器，如果设备中没有对应类型的传感器，则返回null
    public static Sensor getDefaultSensor(SensorManager sensorManager, int type) {
        ApiLogger.log(SensitiveApi.GET_DEFAULT_SENSOR.getMessage());
        // When no sensor of the type exists, the delegate's null is returned to the caller
        // unchanged.
        return sensorImp.getDefaultSensor(sensorManager, type);
    }

    //带过滤条件的蓝牙扫描触发
    public static void startBluetoothScanWithFilters(BluetoothLeScanner bluetoothLeScanner, List<ScanFilter> filters,
                                                     ScanSettings settings, ScanCallback callback) {
        ApiLogger.log(SensitiveApi.BLUETOOTH_START_SCAN.getMessage());
        // filters and settings reach the delegate exactly as given, including null. In contrast,
        // startBluetoothScan always supplies null filters and a freshly built default
        // ScanSettings.
        bleScanImp.startScan(bluetoothLeScanner, filters, settings, callback);
    }

    //使用TelephonyManager.getDeviceId()获取到设备的IMEI和MEID
    public static String getDeviceId(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_DEVICE_ID.getMessage());
        return phoneImp.getDeviceId(telephonyManager);
    }

    //获取指定slot的getDeviceId
    public static String getDeviceIdForIndex(TelephonyManager telephonyManager, int slotId) {
        ApiLogger.log(SensitiveApi.GET_DEVICE_ID.getMessage() + "index = " + slotId);
        // This shares GET_DEVICE_ID with getDeviceId; the per-slot call is marked only by the
        // suffix, for example slot 0 gives "index = 0".
        return phoneImp.getDeviceIdForSlot(telephonyManager, slotId);
    }

    //返回网络接口的MAC地址，如果存在
    public static byte[] getHardwareAddress(@NonNull NetworkInterface networkInterface) throws SocketException {
        ApiLogger.log(SensitiveApi.GET_HARDWARE_ADDRESS.getMessage());
        // A SocketException from the delegate passes through. A null result, which
        // NetworkInterface.getHardwareAddress gives when no address is available, would be
        // returned unchanged.
        return wifiInfoImp.getHardwareAddress(networkInterface);
    }

    /**
     * 获取设备IMEI
     */
    public static String getImei(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_IMEI.getMessage());
        return phoneImp.getImei(telephonyManager);
    }

    /**
     * Like getImei, this logs GET_IMEI with "index = " and the slot id appended. The slot is
     * passed to the delegate without any bounds check.
     */
    public static String getImeiForIndex(TelephonyManager telephonyManager, int slotId) {
        ApiLogger.log(SensitiveApi.GET_IMEI.getMessage() + "index = " + slotId);
        return phoneImp.getImeiForIndex(telephonyManager, slotId);
    }

    //获取设备上安装的所有的应用程序包
    public static List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
        ApiLogger.log(SensitiveApi.GET_INSTALLED_APPLICATIONS.getMessage());
        // The three installed-list wrappers each log their own constant. flags reach packageImp
        // unchanged and are not recorded.
        return packageImp.getInstalledApplications(packageManager, flags);
    }

    //已安装模块信息,使用PackageManager
    public static List<ModuleInfo> getInstalledModules(PackageManager packageManager, int flags) {
        ApiLogger.log(SensitiveApi.GET_INSTALL_MODULES.getMessage());
        return packageImp.getInstalledModules(packageManager, flags);
    }

    //已安装的程序包信息,使用PackageManager
    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        ApiLogger.log(SensitiveApi.GET_INSTALL_PACKAGE.getMessage());
        return packageImp.getInstalledPackages(packageManager, flags);
    }

    //返回该Wi-Fi连接所对应的IPv4地址,32bit
    public static int getIpAddress(WifiInfo wifiInfo) {
        ApiLogger.log(SensitiveApi.GET_IP_ADDRESS.getMessage());
        // The delegate's 32-bit int is returned as-is; no conversion to dotted notation or
        // byte-order change happens here.
        return wifiInfoImp.getIpAddress(wifiInfo);
    }

    //返回给出的provider最近一次已知的位置信息
    public static Location getLastKnownLocation(LocationManager locationManager, String provider) {
        ApiLogger.log(SensitiveApi.GET_LAST_KNOWNLOCATION.getMessage());
        // The provider name is not logged, and a null location from the delegate is returned
        // unchanged.
        return locationImp.getLastKnownLocation(locationManager, provider);
    }

    //返回该Wi-Fi连接所对应的MAC地址
    public static String getMacAddress(@NonNull WifiInfo wifiInfo) {
        ApiLogger.log(SensitiveApi.GET_MAC_ADDRESS.getMessage());
        return wifiInfoImp.getMacAddress(wifiInfo);
    }

    //获取MEID
    public static String getMeid(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_MEID.getMessage());
        return phoneImp.getMeid(telephonyManager);
    }

    //获取指定slot的MEID
    public static String getMeidForIndex(TelephonyManager telephonyManager, int slotId) {
        ApiLogger.log(SensitiveApi.GET_MEID.getMessage() + "index = " + slotId);
        // This shares GET_MEID with getMeid and is marked only by the "index = " suffix, for
        // example slot 1 gives "index = 1".
        return phoneImp.getMeidForIndex(telephonyManager, slotId);

    }

    //获取运营商
    public static String getOperatorForPhone(TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_OPERATOR_FOR_PHONE.getMessage());
        return phoneImp.getNetworkOperator(telephonyManager);
    }

    // 返回当前已注册的网络运营商的名称。
    public static String getNetworkOperationName(@NonNull TelephonyManager telephonyManager) {
        ApiLogger.log(SensitiveApi.GET_NETWORK_OPERATION_NAME.getMessage());
        return phoneImp.getNetworkOperatorName(telephonyManager);
    }

    //获取指定包名安装包的信息
    public static PackageInfo getPackageInfo(@NonNull PackageManager packageManager, @NonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        ApiLogger.log(SensitiveApi.GET_PACKAGE_INFO.getMessage());
        // A NameNotFoundException from packageInfoImp propagates to the caller. packageName is not
        // logged, so entries do not show which package was queried.
        return packageInfoImp.getPackageInfo(packageManager, packageName, flags);
    }

    //获取UID的安装包数组
    public static String[] getPackageForUid(PackageManager packageManager, int uid) {
        ApiLogger.log(SensitiveApi.GET_PACKAGE_FOR_UID.getMessage());
        // Delegates to getPackagesForUidList; the uid is not included in the log entry.
        return packageImp.getPackagesForUidList(packageManager, uid);
    }

    //从剪贴板中获取最后放入的剪贴板数据
    public static ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        ApiLogger.log(SensitiveApi.CLIPBOARD.getMessage());
        // Reads are logged under CLIPBOARD, which is separate from the HAS_PRIMARY_CLIP check and
        // the SET_PRIMARY_CLIP writes. Presence checks, reads and writes therefore appear as
        // distinct kinds of entry.
        return clipImp.getPrimaryClip(clipboardManager);
    }

}

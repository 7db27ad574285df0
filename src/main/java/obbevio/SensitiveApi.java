/*
 * Catalogues privacy-sensitive platform calls as constants. Each constant pairs an identifier
 * string for the API with a Chinese message saying the app called it. The enum holds only data and
 * two getters and performs no lookups itself. Several entries match calls that ReflectionHook
 * diverts. Others, such as the location, account, sensor and Bluetooth entries, have no routing
 * rule in invokeHooked.
 */
package obbevio;

/**
 * values() and ordinal() follow declaration order, so inserting a constant in the middle shifts
 * the ordinals of every later one.
 */
public enum SensitiveApi {

	/**
	 * mac地址
	 */
	GET_MAC_ADDRESS("android.net.wifi.WifiInfo.getMacAddress", "调用了获取MAC地址,WifiInfo.getMacAddress()"),
	
	/**
	 * Second MAC entry, for the address read from a NetworkInterface; ReflectionHook matches it
	 * through getHardwareAddress.
	 */
	GET_HARDWARE_ADDRESS("java.net.NetworkInterface.getHardwareAddress", "调用了获取MAC地址,NetworkInterface.getHardwareAddress()"),

	/**
	 * 设备唯一标识
	 */
	GET_DEVICE_ID("android.telephony.TelephonyManager.getDeviceId", "调用了获取设备ID,TelephonyManager.getDeviceId()"),
	
	/**
	 * 获取IMEI
	 */
	GET_IMEI("android.telephony.TelephonyManager.getImei", "调用了获取IMEI,TelephonyManager.getImei()"),
	/**
	 * One constant covers both getMeid overloads, as GET_IMEI does for getImei, while IMSI below
	 * gets a separate constant for its indexed form.
	 */
	GET_MEID("android.telephony.TelephonyManager.getMeid", "调用了获取MEID,TelephonyManager.getMeid()"),
	
	/**
	 * imsi
	 */
	GET_IMSI("android.telephony.TelephonyManager.getSubscriberId", "调用了获取IMSI,TelephonyManager.getSubscriberId()"),
	/**
	 * The api string carries a parameter hint in parentheses, so it is not a plain
	 * class-and-method name like its neighbours. Text compared as "Class.method" would match
	 * GET_IMSI, not this constant.
	 */
	GET_IMSI_INDEX("android.telephony.TelephonyManager.getSubscriberId(int index)", "调用了获取IMSI,TelephonyManager.getSubscriberId(int index)"), 
	
	/**
	 * 获取主板唯一标识
	 */
	GET_SECURE_ID("android.provider.Settings.Secure.getString", "调用了获取主板信息,Settings.Secure.getString()"),
	/**
	 * These api strings write the nested Settings classes with a dot, while Class.getName, as used
	 * in ReflectionHook, yields Settings$Secure and Settings$System. The two forms are not
	 * interchangeable.
	 */
	GET_SECURE_ID1("android.provider.Settings.System.getString", "调用了获取主板信息,Settings.System.getString()"),


	/**
	 * One entry reads the cached fix once; the next covers registering for ongoing updates.
	 */
	GET_LAST_KNOWNLOCATION("android.location.LocationManager.getLastKnownLocation", "调用了获取GPS定位信息,LocationManager.getLastKnownLocation()"),
	REQUEST_LOCATION_CHANGE("android.location.LocationManager.requestLocationUpdates", "调用了监听位置变化时获取定位信息,LocationManager.requestLocationUpdates()"),

	/**
	 * 获取正在运行的进程和安装列表
	 */
	REQUEST_RUNNING_TASK("android.app.ActivityManager.getRunningTasks", "调用了获取正在运行任务,ActivityManager.getRunningTasks"),
	GET_RUNNING_PROCESS("android.app.ActivityManager.getRunningAppProcesses", "调用正在运行进程，ActivityManager.getRunningAppProcesses"),
	/**
	 * The installed-app entries name ApplicationPackageManager, the concrete class behind
	 * PackageManager, rather than the abstract type.
	 */
	GET_INSTALLED_APPLICATIONS("android.app.ApplicationPackageManager.getInstalledApplications", "调用了应用安装列表,ApplicationPackageManager.getInstalledApplications"),
	GET_INSTALL_PACKAGE("android.app.ApplicationPackageManager.getInstalledPackages", "调用了应用安装列表,ApplicationPackageManager.getInstalledPackages"),
	GET_INSTALL_MODULES("android.app.ApplicationPackageManager.getInstalledModules", "调用了应用安装列表,ApplicationPackageManager.getInstalledModules"),
	QUERY_INTENT_ACTIVITIES("android.app.ApplicationPackageManager.queryIntentActivities", "判断系统里是否有能解析指定Intent 的应用,ApplicationPackageManager.queryIntentActivities"),
	GET_PACKAGE_FOR_UID("android.app.ApplicationPackageManager.getPackagesForUid", "调用了应用安装列表,ApplicationPackageManager.getPackagesForUid"),

	/**
	 * Together with GET_MAC_ADDRESS, these three cover the WifiInfo getters that ReflectionHook
	 * diverts.
	 */
	GET_IP_ADDRESS("android.net.wifi.WifiInfo.getIpAddress", "调用了IP地址接口，WifiInfo.getIpAddress"),
	GET_WIFI_SSID("android.net.wifi.WifiInfo.getSSID", "调用了WIFI SSID接口，WifiInfo.getSSID"),
	GET_WIFI_BSSID("android.net.wifi.WifiInfo.getBSSID", "调用了WIFI BSSID接口，WifiInfo.getBSSID"),
	/**
	 * Unlike getHardwareAddress, getInetAddresses has no branch in ReflectionHook.
	 */
	GET_INET_ADDRESS("java.net.NetworkInterface.getInetAddresses", "调用了IP地址接口，NetworkInterface.getInetAddresses"),
	GET_OPERATOR_FOR_PHONE("android.telephony.TelephonyManager.getNetworkOperator", "调用获取运营商接口，TelephonyManager.getNetworkOperator"),
	/**
	 * Covers registering a telephony-state listener rather than a single read.
	 */
	LISTEN_TO_TELEPHONE("android.telephony.TelephonyManager.listen", "监听电话状态，telephony.TelephonyManager.listen"),
	GET_SIM_SERIALNUMBER("android.telephony.TelephonyManager.getSimSerialNumber", "获取SIM卡序列号，TelephonyManager.getSimSerialNumber"),
	GET_SIM_COUNTRY_ISO_FOR_PHONE("android.telephony.TelephonyManager.getSimCountryIso", "获取SIM卡国家归属，TelephonyManager.getSimCountryIso"),
	GET_SIM_OPERATOR_NAME_FOR_PHONE("android.telephony.TelephonyManager.getSimOperatorName", "获取SIM卡运营商，TelephonyManager.getSimOperatorName"),
	GET_SIM_OPERATOR("android.telephony.TelephonyManager.getSimOperator", "获取SIM卡运营商，TelephonyManager.getSimOperator"),
	GET_SIM_STATE("android.telephony.TelephonyManager.getSimState", "获取SIM卡状态，TelephonyManager.getSimState"),
	GET_NETWORK_OPERATION_NAME("android.telephony.TelephonyManager.getNetworkOperatorName", "获取运营商名称，TelephonyManager.getNetworkOperatorName"),
	GET_ALL_CELL_INFO("android.telephony.TelephonyManager.getAllCellInfo", "获取基站信息，TelephonyManager.getAllCellInfo"),
	
	LISTEN_TO_SENSOR("android.hardware.SensorManager.registerListener", "监听遥感器状态，android.hardware.SensorManager.registerListenern"),

	/**
	 * 获取账号列表
	 */
	GET_ACCOUNTS("android.accounts.AccountManager.getAccounts", "获取账号信息，android.accounts.AccountManager.getAccounts"),
	GET_ACCOUNTS_BY_TYPE("android.accounts.AccountManager.getAccountsByType", "获取账号信息，android.accounts.AccountManager.getAccountsByType"),
	
	BLUETOOTH_START_SCAN("android.bluetooth.le.BluetoothLeScanner.startScan", "蓝牙扫描，android.bluetooth.le.BluetoothLeScanner.startScan"),
	CLIPBOARD("android.content.ClipboardManager.getPrimaryClip", "获取粘贴板，android.content.ClipboardManager.getPrimaryClip"),
	SET_PRIMARY_CLIP("android.content.ClipboardManager.setPrimaryClip", "设置粘贴板内容，android.content.ClipboardManager.setPrimaryClip"),
	HAS_PRIMARY_CLIP("android.content.ClipboardManager.hasPrimaryClip", "判断粘贴板是否有数据，android.content.ClipboardManager.hasPrimaryClip"),

	/**
	 * 获取设备硬件序列号
	 */
	GET_SERIAL("android.os.Build.getSerial", "获取硬件序列号，android.os.Build.getSerial"),
	/**
	 * This api string names a field, Build.SERIAL, not a method.
	 */
	GET_SERIAL_FOR_N("android.os.Build.SERIAL", "获取硬件序列号，android.os.Build.SERIAL"),
	/**
	 * Names a property lookup with its key in parentheses. ReflectionHook matches this case by the
	 * declaring class SystemProperties and the argument "ro.serialno".
	 */
	GET_SERIAL_FOR_LESS_N("android.os.SystemProperties.get(ro.serialno)", "获取硬件序列号，android.os.SystemProperties.get(ro.serialno)"),
	GET_PACKAGE_INFO("android.content.pm.PackageManager.getPackageInfo", "获取包信息，android.content.pm.PackageManager.getPackageInfo"),

	
	/**
	 * Wi-Fi scan results are diverted by ReflectionHook, but the two state entries below are not.
	 */
	GET_SCAN_RESULTS("android.net.wifi.WifiManager.getScanResults", "获取WIFI列表，android.net.wifi.WifiManager.getScanResults"),
	GET_WIFI_STATE("android.net.wifi.WifiManager.getWifiState", "获取WIFI状态，android.net.wifi.WifiManager.getWifiState"),
	IS_WIFI_ENABLED("android.net.wifi.WifiManager.isWifiEnable", "获取WIFI打开状态，android.net.wifi.WifiManager.isWifiEnable"),
	/**
	 * ReflectionHook diverts only the single-String exec overload.
	 */
	RUNTIME_EXEC("java.lang.Runtime.exec", "使用命令，java.lang.Runtime.exec"),
	GET_BLUETOOTH_ADDRESS("android.bluetooth.BluetoothAdapter.getAddress", "获取蓝牙地址，android.bluetooth.BluetoothAdapter.getAddress"),
	GET_BLUETOOTH_NAME("android.bluetooth.BluetoothAdapter.getName", "获取蓝牙名称，android.bluetooth.BluetoothAdapter.getName"),
	GET_DEFAULT_SENSOR("android.hardware.SensorManager.getDefaultSensor", "获取传感器列表，android.hardware.SensorManager.getDefaultSensor"),
	GET_SENSOR_LIST("android.hardware.SensorManager.getSensorList", "获取传感器，android.hardware.SensorManager.getSensorList");
	
	/**
	 * Dotted identifier of the API; the formats vary, as noted on the constants above.
	 */
	private final String api;
	/**
	 * Chinese description of the call. Each message ends with the API it refers to, after a comma.
	 */
	private final String message;

	private SensitiveApi(String api, String message) {
		this.api = api;
		this.message = message;
	}

	public String getApi() {
		return api;
	}

	/**
	 * Together with getApi, this is the only read access to the final fields, which are set once
	 * per constant by the constructor.
	 */
	public String getMessage() {
		return message;
	}

}

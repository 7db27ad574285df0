/*
 * Intercepts reflective calls to privacy-sensitive Android and Java APIs and sends each recognised
 * one to a static method of SystemApiProxy, the superclass. The hook fields that the setters
 * assign are inherited from SystemApiProxy. invokeHooked first narrows by the receiver's runtime
 * type, then by method name, argument count and argument types. Static calls, whose receiver is
 * null, reach the final branch and are matched on the declaring class name instead. A call that
 * matches no rule is passed to Method.invoke unchanged. The setters only change which hook object
 * a category uses and never alter the routing.
 */
package obbevio;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.hooks.AccountManagerHook;
import app.hooks.AllSystemHooks;
import app.hooks.BleScannerHook;
import app.hooks.BluetoothAdapterHook;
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

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;

/**
 * Routes reflective calls of sensitive system APIs to their hooks; anything else is invoked as is.
 */
@SuppressLint("HardwareIds")
public class ReflectionHook extends SystemApiProxy {
	/**
	 * Takes its arguments exactly as Method.invoke would: obj is the receiver (null for static
	 * methods) and args holds the boxed arguments. Matching is exact on name and length, so an
	 * overload with other parameters is not recognised and goes straight to the real method. For
	 * example, getPackageInfo with a long or flags object instead of an Integer is not matched. A
	 * diverted call returns whatever the proxy method returns, with no check against the Method's
	 * declared return type.
	 */
	public static Object invokeHooked(Method originalMethod, Object obj, Object... args)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, IOException,
			PackageManager.NameNotFoundException {

		if (obj instanceof WifiInfo) {
			// Only the no-argument forms of the four WifiInfo getters are diverted; any call with
			// arguments falls through to the real method.
			if ("getMacAddress".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getMacAddress((WifiInfo) obj);
			}

			if ("getIpAddress".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getIpAddress((WifiInfo) obj);
			}

			if ("getSSID".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getWifiSsid((WifiInfo) obj);
			}
			if ("getBSSID".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getWifiBssid((WifiInfo) obj);
			}
		} else if (obj instanceof NetworkInterface) {
			// NetworkInterface is a second source of the MAC address, besides WifiInfo.
			if ("getHardwareAddress".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getHardwareAddress((NetworkInterface) obj);
			}
		} else if (obj instanceof TelephonyManager) {
			// Both getDeviceId() and getDeviceId(int) are handled. The slot index arrives boxed
			// because reflection passes primitives as wrapper objects, hence the instanceof
			// Integer test before the cast. For example, a reflective getDeviceId(1) reaches
			// getDeviceIdForIndex(tm, 1).
			if ("getDeviceId".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getDeviceId((TelephonyManager) obj);
			} else if ("getDeviceId".equals(originalMethod.getName()) && args.length == 1
					&& (args[0] instanceof Integer)) {
				return SystemApiProxy.getDeviceIdForIndex((TelephonyManager) obj, (Integer) args[0]);
			}

			if ("getImei".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getImei((TelephonyManager) obj);
			}
			if ("getImei".equals(originalMethod.getName()) && args.length == 1 && (args[0] instanceof Integer)) {
				return SystemApiProxy.getImeiForIndex((TelephonyManager) obj, (Integer) args[0]);
			}

			if ("getMeid".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getMeid((TelephonyManager) obj);
			}
			if ("getMeid".equals(originalMethod.getName()) && args.length == 1 && (args[0] instanceof Integer)) {
				return SystemApiProxy.getMeidForIndex((TelephonyManager) obj, (Integer) args[0]);
			}

			// getSubscriberId is the IMSI accessor, which is why it routes to getImsi and
			// getImsiForIndex under a different name.
			if ("getSubscriberId".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getImsi((TelephonyManager) obj);
			}
			if ("getSubscriberId".equals(originalMethod.getName()) && args.length == 1 && (args[0] instanceof Integer)) {
				return SystemApiProxy.getImsiForIndex((TelephonyManager) obj, (Integer) args[0]);
			}

			if ("getNetworkOperator".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getOperatorForPhone((TelephonyManager) obj);
			}
			if ("getSimSerialNumber".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getSimSerialNumber((TelephonyManager) obj);
			}
			if ("getSimCountryIso".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getSimCountryIsoForPhone((TelephonyManager) obj);
			}
			if ("getSimOperatorName".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getSimOperatorNameForPhone((TelephonyManager) obj);
			}

			if ("getSimState".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getSimState((TelephonyManager) obj);
			}
			if ("getSimState".equals(originalMethod.getName()) && args.length == 1 && (args[0] instanceof Integer)) {
				return SystemApiProxy.getSimStateForIndex((TelephonyManager) obj, (Integer) args[0]);
			}

			if ("getNetworkOperatorName".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getNetworkOperationName((TelephonyManager) obj);
			}
		} else if (obj instanceof PackageManager) {
			// Only the (String packageName, int flags) form is matched; the String and Integer
			// tests mean the casts below cannot fail.
			if ("getPackageInfo".equals(originalMethod.getName()) && args.length == 2 && (args[0] instanceof String)
					&& (args[1] instanceof Integer)) {
				return SystemApiProxy.getPackageInfo((PackageManager) obj, (String) args[0], (Integer) args[1]);
			}
		} else if (obj instanceof WifiManager) {
			if ("getScanResults".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getScanResults((WifiManager) obj);
			}
		} else if (obj instanceof Runtime) {
			// Only exec(String) is diverted; exec(String[]) and the overloads with environment or
			// directory arguments reach the real Runtime.
			if ("exec".equals(originalMethod.getName()) && args.length == 1 && (args[0] instanceof String)) {
				return SystemApiProxy.exec((Runtime) obj, (String) args[0]);
			}
		} else if (obj instanceof ClipboardManager) {
			if ("getPrimaryClip".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.getPrimaryClip((ClipboardManager) obj);
			}
			if ("hasPrimaryClip".equals(originalMethod.getName()) && args.length == 0) {
				return SystemApiProxy.hasPrimaryClip((ClipboardManager) obj);
			}
		} else {

			// Reached when obj is null (a static call) or its type is none of the above. Because
			// these are else-if branches, a method named getSerial that is not declared on
			// android.os.Build skips the remaining tests and is invoked normally.
			if ("getSerial".equals(originalMethod.getName()) && args.length == 0) {
				if ("android.os.Build".equals(originalMethod.getDeclaringClass().getName())) {
					return SystemApiProxy.getSerial();
				}
			} else if (args.length == 1 && "ro.serialno".equals(args[0])
					&& "android.os.SystemProperties".equals(originalMethod.getDeclaringClass().getName())) {
				// The method name is not tested here: any single-argument SystemProperties method
				// whose argument equals "ro.serialno" gets the legacy serial.
				return SystemApiProxy.getLegacySerial();
			} else if (args.length == 2 && "android_id".equals(args[1])
					&& "android.provider.Settings$Secure".equals(originalMethod.getDeclaringClass().getName())) {
				// The method name is not tested either. Any two-argument Settings.Secure method
				// whose second argument is "android_id" matches. Nested classes appear as
				// Settings$Secure in getName. The first argument is cast to ContentResolver, as in
				// getString(resolver, name), so any other type throws ClassCastException.
				return SystemApiProxy.getSecureId((ContentResolver) args[0], "android_id");
			} else if (args.length == 2 && "android_id".equals(args[1])
					&& "android.provider.Settings$System".equals(originalMethod.getDeclaringClass().getName())) {
				// Same rule for Settings.System; the key passed on is the literal "android_id",
				// equal to the matched argument.
				return SystemApiProxy.getSystemId((ContentResolver) args[0], "android_id");
			}
		}

		// Fallback for every unmatched call; an exception from the real method reaches the caller
		// wrapped in InvocationTargetException.
		return originalMethod.invoke(obj, args);
	}


	/**
	 * Null resets this category to the defaultHandler in force at that moment. That object is
	 * copied in, so a later setDefaultHandler call does not change this category.
	 */
	public static void setAccountManagerHandler(AccountManagerHook handler) {
		accountImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setPackageQueryHandler(PackageQueryHook handler) {
		packageImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setBluetoothAdapterHandler(BluetoothAdapterHook handler) {
		// Unlike most setters, null here keeps the existing Bluetooth hook instead of falling back
		// to defaultHandler. The package-info, runtime-exec and Wi-Fi manager setters behave the
		// same way.
		bluetoothImp = (handler != null) ? handler : bluetoothImp;
	}

	public static void setBleScannerHandler(BleScannerHook handler) {
		bleScanImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setClipboardHandler(ClipboardHook handler) {
		clipImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setWifiInfoHandler(WifiInfoHook handler) {
		wifiInfoImp = (handler != null) ? handler : defaultHandler;
	}

	/**
	 * Null is ignored, so this method never makes defaultHandler null. defaultHandler is assigned
	 * to the category fields, so its type must fit every hook interface used by those setters.
	 */
	public static void setDefaultHandler(AllSystemHooks handler) {
		if (handler != null) {
			defaultHandler = handler;
		}
	}

	public static void setSettingsHandler(SettingsHook handler) {
		settingsImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setLocationHandler(LocationHook handler) {
		locationImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setPackageInfoHandler(PackageInfoHook handler) {
		packageInfoImp = (handler != null) ? handler : packageInfoImp;
	}

	public static void setRuntimeExecHandler(RuntimeExecHook handler) {
		runtimeImp = (handler != null) ? handler : runtimeImp;
	}

	public static void setSensorHandler(SensorHook handler) {
		sensorImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setTelephonyHandler(TelephonyHook handler) {
		phoneImp = (handler != null) ? handler : defaultHandler;
	}

	public static void setWifiManagerHandler(WifiManagerHook handler) {
		wifiManagerImp = (handler != null) ? handler : wifiManagerImp;
	}

}

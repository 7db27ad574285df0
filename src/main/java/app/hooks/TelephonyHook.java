/*
 * Declares hook points for telephony and device identity values: device and subscriber ids, IMEI
 * and MEID, phone numbers, SIM and network operator data, cell info and hardware serials. Most
 * take the TelephonyManager; the default and serial variants take no arguments, and the ForSlot
 * and ForIndex variants add a slot number to address one SIM slot.
 */
package app.hooks;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

import androidx.annotation.NonNull;

public interface TelephonyHook {
    String getDefaultDeviceId();
    String getDeviceId(@NonNull TelephonyManager tm);
    String getDefaultSubscriberId();
    String getDeviceIdForSlot(@NonNull TelephonyManager tm, int slotId);
    String getSubscriberId(@NonNull TelephonyManager tm);
    String getLine1Number(@NonNull TelephonyManager tm);
    String getSimSerialNumber(@NonNull TelephonyManager tm);
    String getImei(@NonNull TelephonyManager tm);
    String getNetworkOperator(@NonNull TelephonyManager tm);
    int getPhoneType(@NonNull TelephonyManager tm);
    List<CellInfo> getAllCellInfo(@NonNull TelephonyManager tm);
    /**
     * Registers a PhoneStateListener for the given events bitmask, as TelephonyManager.listen
     * does.
     */
    void listen(@NonNull TelephonyManager tm, PhoneStateListener l, int events);
    String getSimOperatorForSlot(@NonNull TelephonyManager tm, int slotId);
    /**
     * SIM state comes back as an int code, unlike the string-valued slot queries around it.
     */
    int getSimStateForSlot(@NonNull TelephonyManager tm, int slotId);
    String getSimOperator(@NonNull TelephonyManager tm);
    String getSimCountryIso(@NonNull TelephonyManager tm);
    String getNetworkTypeForSlot(@NonNull TelephonyManager tm, int slotId);
    String getDefaultSimOperator();
    String getVoiceMailNumber(@NonNull TelephonyManager tm);
    String getSubscriberIdForSlot(@NonNull TelephonyManager tm, int slotId);
    String getNetworkCountryIso(@NonNull TelephonyManager tm);
    String getSerial();
    String getLegacySerial();
    String getSerialForN();
    String getSimOperatorName(@NonNull TelephonyManager tm);
    int getSimState(@NonNull TelephonyManager tm);
    String getImeiForIndex(@NonNull TelephonyManager tm, int slotId);
    String getMeid(@NonNull TelephonyManager tm);
    String getMeidForIndex(@NonNull TelephonyManager tm, int slotId);
    String getNetworkOperatorName(@NonNull TelephonyManager tm);
}

/*
 * Every member returns the framework's value unchanged, null included, and catches nothing, so a
 * SecurityException from a missing phone permission reaches the caller. The three getDefault
 * members serve DeviceInfoSource and need no manager argument. Slot members either call the
 * framework's slot overload on tm directly or, through forSlot, ask a manager bound to that slot's
 * subscription.
 */
package device.access;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.Utils;

import java.util.List;

import app.hooks.DeviceInfoSource;
import app.hooks.TelephonyHook;

/**
 * Default telephony handler: each call goes to the framework's TelephonyManager. The getDefault
 * members use the application's own TelephonyManager; the per-slot members without a slot
 * overload in the framework use the manager of that slot's subscription.
 */
public class TelephonyAccess implements TelephonyHook, DeviceInfoSource {

    /**
     * Looked up afresh on each call rather than stored.
     */
    private static TelephonyManager defaultManager() {
        return (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The slot index becomes a subscription id, and the returned manager answers for that
     * subscription instead of tm's default one; tm itself is only used to create it.
     */
    private static TelephonyManager forSlot(TelephonyManager tm, int slotId) {
        return tm.createForSubscriptionId(SubscriptionManager.getSubscriptionId(slotId));
    }

    @Override
    public String getDefaultDeviceId() {
        return defaultManager().getDeviceId();
    }

    @Override
    public String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }

    @Override
    public String getDefaultSubscriberId() {
        return defaultManager().getSubscriberId();
    }

    @Override
    public String getDeviceIdForSlot(TelephonyManager tm, int slotId) {
        // The framework has an overload that takes a slot, so no subscription lookup is needed.
        return tm.getDeviceId(slotId);
    }

    @Override
    public String getSubscriberId(TelephonyManager tm) {
        return tm.getSubscriberId();
    }

    @Override
    public String getLine1Number(TelephonyManager tm) {
        return tm.getLine1Number();
    }

    @Override
    public String getSimSerialNumber(TelephonyManager tm) {
        return tm.getSimSerialNumber();
    }

    @Override
    public String getImei(TelephonyManager tm) {
        return tm.getImei();
    }

    @Override
    public String getNetworkOperator(TelephonyManager tm) {
        return tm.getNetworkOperator();
    }

    @Override
    public int getPhoneType(TelephonyManager tm) {
        return tm.getPhoneType();
    }

    @Override
    public List<CellInfo> getAllCellInfo(TelephonyManager tm) {
        return tm.getAllCellInfo();
    }

    @Override
    public void listen(TelephonyManager tm, PhoneStateListener l, int events) {
        tm.listen(l, events);
    }

    @Override
    public String getSimOperatorForSlot(TelephonyManager tm, int slotId) {
        // Goes through the slot's subscription, since getSimOperator is called here without a slot
        // argument.
        return forSlot(tm, slotId).getSimOperator();
    }

    @Override
    public int getSimStateForSlot(TelephonyManager tm, int slotId) {
        // Unlike the operator and network type, the SIM state is read through the framework's slot
        // overload.
        return tm.getSimState(slotId);
    }

    @Override
    public String getSimOperator(TelephonyManager tm) {
        return tm.getSimOperator();
    }

    @Override
    public String getSimCountryIso(TelephonyManager tm) {
        return tm.getSimCountryIso();
    }

    @Override
    public String getNetworkTypeForSlot(TelephonyManager tm, int slotId) {
        // The network type constant is returned as decimal text; for example, NETWORK_TYPE_LTE,
        // which is 13, becomes "13".
        return String.valueOf(forSlot(tm, slotId).getDataNetworkType());
    }

    @Override
    public String getDefaultSimOperator() {
        return defaultManager().getSimOperator();
    }

    @Override
    public String getVoiceMailNumber(TelephonyManager tm) {
        return tm.getVoiceMailNumber();
    }

    @Override
    public String getSubscriberIdForSlot(TelephonyManager tm, int slotId) {
        // Like getSimOperatorForSlot, this reads through the manager bound to the slot's
        // subscription.
        return forSlot(tm, slotId).getSubscriberId();
    }

    @Override
    public String getNetworkCountryIso(TelephonyManager tm) {
        return tm.getNetworkCountryIso();
    }

    @Override
    public String getSerial() {
        // Build.getSerial checks a phone permission at call time and throws SecurityException
        // without it.
        return Build.getSerial();
    }

    @Override
    public String getLegacySerial() {
        // Reads the ro.serialno system property directly instead of asking Build.
        return SystemProperties.get("ro.serialno");
    }

    @Override
    public String getSerialForN() {
        // Build.SERIAL is a static field that is fixed when Build loads and needs no permission
        // check here.
        return Build.SERIAL;
    }

    @Override
    public String getSimOperatorName(TelephonyManager tm) {
        return tm.getSimOperatorName();
    }

    @Override
    public int getSimState(TelephonyManager tm) {
        return tm.getSimState();
    }

    @Override
    public String getImeiForIndex(TelephonyManager tm, int slotId) {
        // slotId is passed to the framework as its slot index.
        return tm.getImei(slotId);
    }

    @Override
    public String getMeid(TelephonyManager tm) {
        return tm.getMeid();
    }

    @Override
    public String getMeidForIndex(TelephonyManager tm, int slotId) {
        return tm.getMeid(slotId);
    }

    @Override
    public String getNetworkOperatorName(TelephonyManager tm) {
        return tm.getNetworkOperatorName();
    }
}

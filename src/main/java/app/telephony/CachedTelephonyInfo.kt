/*
 * Answers telephony queries by overriding the base access class in two ways. Identifier queries
 * (device id, IMEI, SIM serial, per-slot ids and operators, network type, SIM country ISO and
 * voicemail number) only log and return null, and the default properties return the fixed text
 * "unknown". Subscriber, operator, phone type, SIM state and network country queries call the base
 * class only when telephony is present, and keep the answer in public fields so later calls skip
 * the system. Cell info is fetched again on every call that has fine location permission and a
 * ready initializer; otherwise the last list is returned.
 */
package app.telephony

import android.telephony.CellInfo
import android.telephony.TelephonyManager
import app.hooks.DeviceInfoSource
import logging.ApiLogger
import device.DeviceCapabilities
import device.TimedValueCache
import device.access.TelephonyAccess
import identity.AppInitializer
import java.util.concurrent.ConcurrentHashMap

class CachedTelephonyInfo : TelephonyAccess(), DeviceInfoSource {

    override val defaultDeviceId: String
        get() {
            ApiLogger.log(EMPTY)
            return "unknown"
        }

    override val defaultSubscriberId: String
        get() {
            return "unknown"
        }

    override val defaultSimOperator: String
        get() {
            return "unknown"
        }

    override fun getDeviceId(telephonyManager: TelephonyManager): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    override fun getDeviceIdForSlot(telephonyManager: TelephonyManager, index: Int): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    override fun getSimSerialNumber(telephonyManager: TelephonyManager): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    override fun getSubscriberIdForSlot(telephonyManager: TelephonyManager, index: Int): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    /**
     * Only non-null results are cached: a null from the base class leaves the field null, so the
     * next call asks again. The cache is checked before telephony support, so once a value is held
     * it is returned even if hasTelephony later reports false.
     */
    override fun getSubscriberId(telephonyManager: TelephonyManager): String? {
        if (subscriberId == null) {
            if (DeviceCapabilities.hasTelephony()) {
                subscriberId = super.getSubscriberId(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
        }
        return subscriberId
    }

    override fun getSimOperatorName(telephonyManager: TelephonyManager): String? {
        if (simOperatorName == null) {
            if (DeviceCapabilities.hasTelephony()) {
                simOperatorName = super.getSimOperatorName(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
        }
        return simOperatorName
    }

    /**
     * Unlike getSubscriberId, telephony support is checked first on every call, so without it
     * EMPTY is returned even when simOperator already holds a value. The inner log fires on a
     * cache hit rather than on a miss.
     */
    override fun getSimOperator(telephonyManager: TelephonyManager): String? {
        if (DeviceCapabilities.hasTelephony()) {
            if (simOperator == null) {
                simOperator = super.getSimOperator(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
            return simOperator
        } else {
            ApiLogger.log(EMPTY)
            return EMPTY
        }
    }

    override fun getImei(telephonyManager: TelephonyManager): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    override fun getNetworkOperator(telephonyManager: TelephonyManager): String? {
        if (networkOperator == null) {
            if (DeviceCapabilities.hasTelephony()) {
                networkOperator = super.getNetworkOperator(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
        }
        return networkOperator
    }

    /**
     * With no held value, the base class is asked and its answer is put into the cache, with an
     * extra log when ageMillis exceeds 1 ms; with a value held, only the log runs. The window set
     * below is 30 × 60 × 1000 = 1,800,000 ms.
     */
    override fun getNetworkCountryIso(telephonyManager: TelephonyManager): String? {
        if (DeviceCapabilities.hasTelephony()) {
            if (!networkCountryIsoCache.hasValue) {
                if (networkCountryIsoCache.ageMillis() > 1L) {
                    ApiLogger.log(EMPTY)
                }
                networkCountryIsoCache.put(super.getNetworkCountryIso(telephonyManager))
            } else {
                ApiLogger.log(EMPTY)
            }
            return networkCountryIsoCache.get()
        } else {
            ApiLogger.log(EMPTY)
            return null
        }
    }

    override fun getPhoneType(telephonyManager: TelephonyManager): Int {
        val type: Int
        if (DeviceCapabilities.hasTelephony()) {
            if (phoneType == null) {
                phoneType = super.getPhoneType(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
            // The base class returns a plain Int, so phoneType is set after the first fetch; the
            // fallback only covers a null read of the field.
            type = phoneType ?: TelephonyManager.PHONE_TYPE_NONE
        } else {
            ApiLogger.log(EMPTY)
            type = TelephonyManager.PHONE_TYPE_NONE
        }
        return type
    }

    override fun getSimStateForSlot(telephonyManager: TelephonyManager, index: Int): Int {
        val simState: Int
        if (DeviceCapabilities.hasTelephony()) {
            // Entries are keyed by slot index, so each slot is fetched once. For example, slot 1
            // is served from the map on its second call, while a first call for slot 0 still
            // reaches the base class.
            val simStateInteger = simStateBySlot[index]
            if (simStateInteger == null) {
                simState = super.getSimStateForSlot(telephonyManager, index)
                simStateBySlot[index] = simState
            } else {
                simState = simStateInteger
                ApiLogger.log(EMPTY)
            }
        } else {
            ApiLogger.log(EMPTY)
            simState = TelephonyManager.SIM_STATE_UNKNOWN
        }
        return simState
    }

    override fun getNetworkTypeForSlot(telephonyManager: TelephonyManager, index: Int): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    /**
     * Both guards leave cellInfoList untouched. A call without permission or readiness therefore
     * returns the list from the last permitted call, or a new empty list if there was none. A
     * permitted call always replaces the stored list.
     */
    override fun getAllCellInfo(telephonyManager: TelephonyManager): List<CellInfo> {
        if (!hasFineLocationPermission()) {
            ApiLogger.log(EMPTY)
        } else if (!AppInitializer.isReady()) {
            ApiLogger.log(EMPTY)
        } else {
            cellInfoList = super.getAllCellInfo(telephonyManager)
        }
        return cellInfoList ?: ArrayList()
    }

    override fun getSimOperatorForSlot(telephonyManager: TelephonyManager, index: Int): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    override fun getSimCountryIso(telephonyManager: TelephonyManager): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    override fun getVoiceMailNumber(telephonyManager: TelephonyManager): String? {
        ApiLogger.log(EMPTY)
        return null
    }

    fun hasFineLocationPermission(): Boolean {
        return DeviceCapabilities.hasPermission("android.permission.ACCESS_FINE_LOCATION")
    }

    fun hasPhoneStatePermission(): Boolean {
        return DeviceCapabilities.hasPermission("android.permission.READ_PHONE_STATE")
    }

    companion object {
        const val EMPTY = ""
    }

    /**
     * These cached fields are public and volatile. Other code can read them, or set one back to
     * null so that the next call fetches it again.
     */
    @Volatile
    @JvmField
    var subscriberId: String? = null

    @Volatile
    @JvmField
    var simOperatorName: String? = null

    @Volatile
    @JvmField
    var networkOperator: String? = null

    @Volatile
    @JvmField
    var phoneType: Int? = null

    /**
     * ConcurrentHashMap lets several threads read and write slots without extra locking. It
     * rejects null keys and values, which the Int entries here never are.
     */
    @JvmField
    val simStateBySlot: MutableMap<Int, Int> = ConcurrentHashMap()

    @Volatile
    @JvmField
    var simOperator: String? = null

    /**
     * Holds the last list fetched by getAllCellInfo, and stays null until a permitted call has
     * run.
     */
    @JvmField
    var cellInfoList: List<CellInfo>? = null

    // Keeps the network country ISO for 30 minutes
    @JvmField
    val networkCountryIsoCache = TimedValueCache<String?>(30 * 60 * 1000L)
}

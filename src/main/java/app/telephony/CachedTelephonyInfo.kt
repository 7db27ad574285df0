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

    override fun getSubscriberId(telephonyManager: TelephonyManager): String? {
        if (deviceId == null) {
            if (DeviceCapabilities.hasTelephony()) {
                deviceId = super.getSubscriberId(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
        }
        return deviceId
    }

    override fun getSimOperatorName(telephonyManager: TelephonyManager): String? {
        if (subscriberId == null) {
            if (DeviceCapabilities.hasTelephony()) {
                subscriberId = super.getSimOperatorName(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
        }
        return subscriberId
    }

    override fun getSimOperator(telephonyManager: TelephonyManager): String? {
        if (DeviceCapabilities.hasTelephony()) {
            if (line1Number == null) {
                line1Number = super.getSimOperator(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
            return line1Number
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
        if (simSerialNumber == null) {
            if (DeviceCapabilities.hasTelephony()) {
                simSerialNumber = super.getNetworkOperator(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
        }
        return simSerialNumber
    }

    override fun getNetworkCountryIso(telephonyManager: TelephonyManager): String? {
        if (DeviceCapabilities.hasTelephony()) {
            if (!expiringCache.hasValue) {
                if (expiringCache.ageMillis() > 1L) {
                    ApiLogger.log(EMPTY)
                }
                expiringCache.put(super.getNetworkCountryIso(telephonyManager))
            } else {
                ApiLogger.log(EMPTY)
            }
            return expiringCache.get()
        } else {
            ApiLogger.log(EMPTY)
            return null
        }
    }

    override fun getPhoneType(telephonyManager: TelephonyManager): Int {
        val type: Int
        if (DeviceCapabilities.hasTelephony()) {
            if (networkType == null) {
                networkType = super.getPhoneType(telephonyManager)
            } else {
                ApiLogger.log(EMPTY)
            }
            val cachedType = networkType
            type = cachedType ?: 0
        } else {
            ApiLogger.log(EMPTY)
            type = 0
        }
        return type
    }

    override fun getSimStateForSlot(telephonyManager: TelephonyManager, index: Int): Int {
        val simState: Int
        if (DeviceCapabilities.hasTelephony()) {
            val simStateInteger = signalCache[index]
            if (simStateInteger == null) {
                simState = super.getSimStateForSlot(telephonyManager, index)
                signalCache[index] = simState
            } else {
                simState = simStateInteger.toInt()
                ApiLogger.log(EMPTY)
            }
        } else {
            ApiLogger.log(EMPTY)
            simState = 0
        }
        return simState
    }

    override fun getNetworkTypeForSlot(telephonyManager: TelephonyManager, index: Int): String? {
        ApiLogger.log(EMPTY)
        return null
    }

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

    @Volatile
    @JvmField
    var deviceId: String? = null

    @Volatile
    @JvmField
    var subscriberId: String? = null

    @Volatile
    @JvmField
    var simSerialNumber: String? = null

    @Volatile
    @JvmField
    var networkType: Int? = null

    @JvmField
    val signalCache: MutableMap<Int, Int> = ConcurrentHashMap()

    @Volatile
    @JvmField
    var line1Number: String? = null

    @JvmField
    var cellInfoList: List<CellInfo>? = null

    // Keeps the network country ISO for 30 minutes
    @JvmField
    val expiringCache = TimedValueCache<String?>(30 * 60 * 1000L)
}

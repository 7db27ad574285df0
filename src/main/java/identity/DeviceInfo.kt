/*
 * Supplies device identity values: Android ID, model, brand, OS release, a wlan0 MAC address and a
 * persisted device ID, each kept in a field of this object after the first read. getDeviceId
 * checks its field, then AppPreferences, and only otherwise builds a UUID string from Build fields
 * plus an OAID or Android ID, passes it through DigestHelper.digest, appends two check characters
 * and stores the result. buildDeviceId reads only OaidHelper's cached value, so OaidHelper.getOaid
 * must finish first for the OAID to be used.
 */
package identity

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import obbevio.SystemApiProxy
import prefs.AppPreferences
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID

/**
 * 设备信息工具类
 * 用于获取设备唯一标识、品牌、型号等信息
 */


object DeviceInfo {
    private const val ZERO_UUID = "00000000-0000-0000-0000-000000000000"
    private const val ZERO_SERIAL = "00000000"

    /**
     * Null means not read yet; an empty result from a failed read is cached too, so a failure is
     * not retried.
     */
    private var cachedAndroidId: String? = null
    /**
     * Blank means not computed yet; filled either from AppPreferences or from a freshly computed
     * ID.
     */
    private var cachedDeviceId: String = ""
    private var cachedModel: String = ""
    private var cachedBrand: String = ""
    private var cachedOsVersion: String = ""

    /**
     * 获取 Android ID
     */
    fun getAndroidId(context: Context): String {
        cachedAndroidId?.let { return it }
        // runCatching turns any exception from SystemApiProxy into an empty string instead of
        // propagating it.
        val androidId = runCatching {
            SystemApiProxy.getSecureId(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }.getOrNull().orEmpty()
        cachedAndroidId = androidId
        return androidId
    }

    /**
     * 获取手机型号
     */
    fun getModel(): String {
        // The cache test is emptiness, so an empty Build value is read again on every call.
        if (cachedModel.isEmpty()) {
            cachedModel = Build.MODEL ?: ""
        }
        return cachedModel
    }

    /**
     * 获取品牌
     */
    fun getBrand(): String {
        if (cachedBrand.isEmpty()) {
            cachedBrand = Build.BRAND ?: ""
        }
        return cachedBrand
    }

    /**
     * 获取系统版本
     */
    fun getOsVersion(): String {
        if (cachedOsVersion.isEmpty()) {
            cachedOsVersion = Build.VERSION.RELEASE ?: ""
        }
        return cachedOsVersion
    }

    /**
     * 计算设备ID
     * 用于唯一标识设备，Android Q 以上优先使用 OAID，否则使用 Android ID
     */
    fun getDeviceId(context: Context): String {
        if (cachedDeviceId.isNotBlank()) {
            return cachedDeviceId
        }
        // An ID persisted by an earlier run wins, so the value stays the same even if OAID
        // availability changes later.
        val deviceId = AppPreferences.getInstance().getDeviceId()
        if (!deviceId.isNullOrBlank()) {
            cachedDeviceId = deviceId
            return deviceId
        }
        val digest = DigestHelper.digest(buildDeviceId(context))

        // The sums add signed byte values from the digest string's encoded bytes.
        val digestBytes = digest.toByteArray()
        var evenSum = 0
        var oddSum = 0
        // Even-index bytes go to evenSum, odd-index bytes to oddSum; each sum modulo 16 picks a
        // hex digit. For example, sums of 35 and 18 give 35 % 16 = 3 and 18 % 16 = 2, appending
        // "32".
        for (i in digestBytes.indices) {
            if (i % 2 == 0) {
                evenSum += digestBytes[i]
            } else {
                oddSum += digestBytes[i]
            }
        }
        val hexDigits = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
        )
        evenSum %= 16
        oddSum %= 16

        val ret = digest + hexDigits[evenSum] + hexDigits[oddSum]
        if (!TextUtils.isEmpty(ret)) {
            // Once stored, later calls and later launches return this value from the preferences
            // check above.
            AppPreferences.getInstance().setDeviceId(ret)
        }
        return ret
    }

    //region wifi mac 地址

    /**
     * 读取 WLAN MAC 地址
     */
    private fun readWlanMacAddress(): String {
        // This default is returned when no interface is named wlan0, its hardware address is null,
        // or listing interfaces throws.
        var macAddress = "02:00:00:00:00:00"
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in all) {
                // Matching ignores case, and the break below means only the first wlan0 interface
                // is read.
                if (!networkInterface.name.equals("wlan0", ignoreCase = true)) {
                    continue
                }

                val macBytes = SystemApiProxy.getHardwareAddress(networkInterface) ?: return macAddress
                val hex = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and
                    // 0xFF give "0A:FF:" before the trailing colon is removed.
                    hex.append(String.format("%02X:", b))
                }
                if (hex.isNotEmpty()) {
                    hex.deleteCharAt(hex.length - 1)
                }
                macAddress = hex.toString()
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = "02:00:00:00:00:00"
                }
                break
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return macAddress
    }

    /**
     * 获取 MAC 地址（带缓存）
     */
    fun getMacAddress(): String {
        return macAddressLazy.value
    }

    /**
     * Kotlin's default lazy is synchronized, so the interface scan runs once, on the first
     * getMacAddress call.
     */
    private val macAddressLazy = lazy { readWlanMacAddress() }

    //endregion

    /**
     * 构建设备ID
     * 根据设备信息拼接
     */
    fun buildDeviceId(context: Context): String {
        val sb = StringBuilder()
        var identifier: String? = null
        // Android Q 以上优先使用 OAID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This reads only the cached OAID and never starts a fetch.
            identifier = OaidHelper.getCachedOaid()
        }
        // 如果 OAID 无效，使用 Android ID
        if (identifier == null || identifier.isBlank() || ZERO_UUID == identifier
            || identifier.startsWith(ZERO_SERIAL)
        ) {
            // Used when the OAID is null, blank, equal to ZERO_UUID or starting with ZERO_SERIAL,
            // and on releases below Q.
            identifier = getAndroidId(context)
        }
        // 获取硬件信息
        val devIdShort =
            "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 +
                    Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                    Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                    Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                    Build.USER.length % 10 + identifier

        // devIdShort is "35", then one digit per Build field length modulo 10, then the
        // identifier. For example, a BOARD of "goldfish" contributes 8. Both strings' 32-bit
        // hashCodes, widened to Long, form the UUID halves, and an empty identifier hashes
        // "serial" instead.
        try {
            // identifier is non-null here but may be empty when the Android ID read failed.
            val serial = if (identifier.isNullOrEmpty()) "serial" else identifier
            // 生成 UUID
            sb.append(UUID(devIdShort.hashCode().toLong(), serial.hashCode().toLong()).toString())
        } catch (e: Exception) {
            // The fallback keeps the same high half and hashes the fixed string "serial" for the
            // low half.
            sb.append(UUID(devIdShort.hashCode().toLong(), "serial".hashCode().toLong()).toString())
        }
        // 返回设备信息
        return sb.toString()
    }
}

package utils

import android.os.Build
import java.util.Locale

/** Push facts of the device, from its build values. */
object PushHelper {
    /** Makers that run their own push service; any other device gets its messages through the push SDK's own channel. */
    private val VENDOR_PUSH = setOf("huawei", "honor", "xiaomi", "oppo", "vivo", "meizu")

    /** HarmonyOS runs on Huawei devices and sets its platform version as a system property. */
    fun isHarmonyOs(): Boolean {
        if (manufacturers() != "huawei") return false
        val version = runCatching {
            Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                .invoke(null, "hw_sc.build.platform.version") as String?
        }.getOrNull()
        return !version.isNullOrEmpty()
    }

    /** The device's maker, in lower case, e.g. "xiaomi". */
    fun manufacturers(): String = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)

    /** The push service that delivers to this device: the maker's own, or "getui" (the push SDK's channel). */
    fun platformType(): String = manufacturers().let { if (it in VENDOR_PUSH) it else "getui" }
}

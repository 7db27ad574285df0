/*
 * Both checks get the application context from Utils.getApp(), so callers need no Context of their
 * own.
 */
package device

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/** What this device and the app's granted permissions allow. */
object DeviceCapabilities {
    fun hasTelephony(): Boolean =
        Utils.getApp().packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /**
     * Any result other than PERMISSION_GRANTED, including a denied permission, gives false.
     */
    fun hasPermission(name: String): Boolean =
        ContextCompat.checkSelfPermission(Utils.getApp(), name) == PackageManager.PERMISSION_GRANTED
}

package appchannel

import android.content.Context
import android.content.pm.PackageManager

/** The app's distribution channel, shipped in its manifest as the meta-data CHANNEL. */
object PackageChannelHelper {
    private const val KEY_CHANNEL = "CHANNEL"

    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString(KEY_CHANNEL) ?: ""
    }
}

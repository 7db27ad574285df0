/*
 * Obtains the OAID on Android 10 and later and keeps it in cachedOaid, which DeviceInfo reads
 * through getCachedOaid. getOaid prefers a value stored in AppPreferences; otherwise fetchOaid
 * loads the native library, passes the certificate read from assets, and suspends until
 * OaidListener delivers the identifier or five seconds pass. A non-blank OAID delivered by the
 * listener is saved to AppPreferences, so later launches skip the SDK.
 */
package identity

import android.content.Context
import android.os.Build
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import prefs.AppPreferences
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * OAID 获取工具类
 */

object OaidHelper {

    private const val TAG = "MiitHelper"
    private const val CERT_FILE_NAME = "cn.albevex.aistory.cert.pem"

    /**
     * Set before any SDK call, so a second fetchOaid returns cachedOaid even if the first attempt
     * timed out or got null.
     */
    private var sdkInitialized = false
    private var cachedOaid: String? = null

    /**
     * 获取OAID参数
     */
    private suspend fun fetchOaid(context: Context): String? {
        // No SDK work is done below Q; the cached value is returned as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 10 以下不使用 OAID
            return cachedOaid
        }

        if (sdkInitialized) {
            return cachedOaid
        }

        sdkInitialized = true

        System.loadLibrary("msaoaidsec")

        // 初始化证书
        try {
            @Suppress("DEPRECATION")
            MdidSdkHelper.InitCert(context, readCertPem(context))
        } catch (e: Error) {
            e.printStackTrace()
        }

        // withTimeoutOrNull cancels the wait and yields null if no result arrives within 5000 ms.
        cachedOaid = withTimeoutOrNull(5000) {
            suspendCancellableCoroutine<String?> { cont ->

                try {
                    MdidSdkHelper.setGlobalTimeout(5000)
                } catch (_: Throwable) {
                }
                // A thrown error is mapped to one of the listed codes; the five listed codes
                // resume with null at once, while any other code leaves the coroutine waiting for
                // OaidListener or the timeout.
                val code = try {
                    MdidSdkHelper.InitSdk(
                        context,
                        true,
                        true,
                        false,
                        false,
                        OaidListener(cont)
                    )
                } catch (_: Throwable) {
                    1008616
                }

                when (code) {
                    1008612 -> {
                        cont.resume(null)
                    }

                    1008613 -> {
                        cont.resume(null)
                    }

                    1008611 -> {
                        cont.resume(null)
                    }

                    1008615 -> {
                        cont.resume(null)
                    }

                    1008616 -> {
                        cont.resume(null)
                    }
                }
            }
        }
        return cachedOaid
    }


    suspend fun getOaid(context: Context): String? {
        // A stored OAID wins and the SDK is not loaded at all.
        val deviceOaid = AppPreferences.getInstance().getOaid()
        if (!deviceOaid.isNullOrBlank()) {
            cachedOaid = deviceOaid
        } else {
            fetchOaid(context)
        }
        return cachedOaid
    }

    /**
     * Null until getOaid or fetchOaid has set a value.
     */
    fun getCachedOaid(): String? {
        return cachedOaid
    }


    /**
     * OAID 结果监听器
     */
    private class OaidListener(
        private val cont: Continuation<String?>
    ) : IIdentifierListener {
        /**
         * Resumes with the supplier's OAID even when null or blank; only non-blank values are
         * persisted.
         */
        override fun onSupport(supplier: IdSupplier?) {
            val oaid = supplier?.oaid
            if (!oaid.isNullOrBlank()) {
                AppPreferences.getInstance().setOaid(oaid)
            }
            cont.resume(oaid)
        }
    }

    /**
     * Reads the asset line by line, adding '\n' after each line; a missing or unreadable asset
     * yields an empty string.
     */
    private fun readCertPem(context: Context): String {
        return try {
            context.assets.open(CERT_FILE_NAME).use { ins ->
                BufferedReader(InputStreamReader(ins)).use { reader ->
                    buildString {
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            append(line)
                            append('\n')
                        }
                    }
                }
            }
        } catch (e: IOException) {
            ""
        }
    }

}

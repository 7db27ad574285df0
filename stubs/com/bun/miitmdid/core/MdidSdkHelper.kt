// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served): makes a random id once, keeps it in
// the app's preferences, and answers it as the OAID through the listener on the main thread. Its
// native part is stubs/native/msaoaidsec.c.
package com.bun.miitmdid.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.util.UUID

object MdidSdkHelper {
    private const val PREFS = "msa_oaid"
    private const val KEY_OAID = "oaid"

    /** The stand-in checks no certificate: it answers whether one was given. */
    fun InitCert(context: Context, certPem: String): Boolean = certPem.isNotEmpty()

    /** The stand-in answers at once, so no timeout applies. */
    fun setGlobalTimeout(timeoutMillis: Long) {
    }

    /** Answers through [listener] once the main thread runs; returns 0, the call accepted. */
    fun InitSdk(
        context: Context,
        isLogOn: Boolean,
        isGetOAID: Boolean,
        isGetVAID: Boolean,
        isGetAAID: Boolean,
        listener: IIdentifierListener
    ): Int {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val oaid = prefs.getString(KEY_OAID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_OAID, it).apply() }
        val supplier = object : IdSupplier {
            override val oaid: String? = if (isGetOAID) oaid else null
        }
        Handler(Looper.getMainLooper()).post { listener.onSupport(supplier) }
        return 0
    }
}

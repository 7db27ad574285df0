// Stand-in for the Shanyan one-key sign-in SDK (com.chuanglan.shanyan_sdk, a sign-in service, not
// served): after init with an app id, prefetches the SIM's number info and issues a sign-in token,
// answering through the listeners on the main thread with the codes its caller checks (1022 init
// and prefetch done, 1000 token issued); this stand-in refuses with 1023.
package com.chuanglan.shanyan_sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener
import org.json.JSONObject
import java.util.UUID

class OneKeyLoginManager private constructor() {
    private var context: Context? = null

    // The stand-in reads no IMEI, SIM serial, MAC or IP, so these switches change nothing.
    fun getImEnable(enable: Boolean) {}
    fun getSiEnable(enable: Boolean) {}
    fun getMaEnable(enable: Boolean) {}
    fun getIEnable(enable: Boolean) {}
    fun setDebug(debug: Boolean) {}

    fun init(context: Context, appId: String, listener: InitListener) {
        val ok = appId.isNotBlank()
        if (ok) this.context = context.applicationContext
        answer { listener.getInitStatus(if (ok) CODE_DONE else CODE_REFUSED, JSONObject().put("appId", appId).toString()) }
    }

    /** Prefetch: the operator of the device's SIM. */
    fun getPhoneInfo(listener: GetPhoneInfoListener) {
        val context = context ?: return answer { listener.getPhoneInfoStatus(CODE_REFUSED, null) }
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val result = JSONObject().put("operator", telephony.simOperatorName ?: "").toString()
        answer { listener.getPhoneInfoStatus(CODE_DONE, result) }
    }

    /** Sign-in: a new token for each sign-in. */
    fun loginAuth(listener: LoginAuthListener) {
        if (context == null) return answer { listener.getLoginTokenStatus(CODE_REFUSED, null) }
        val result = JSONObject().put("token", UUID.randomUUID().toString()).toString()
        answer { listener.getLoginTokenStatus(CODE_TOKEN, result) }
    }

    private fun answer(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private const val CODE_DONE = 1022
        private const val CODE_TOKEN = 1000
        private const val CODE_REFUSED = 1023
        private val instance = OneKeyLoginManager()

        fun getInstance(): OneKeyLoginManager = instance
    }
}

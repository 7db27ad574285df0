// Stand-in for the Getui push SDK (com.igexin.sdk, a push service, not served): the service the
// app extends to receive the SDK's client id and messages; PushService calls it.
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.message.GTTransmitMessage

abstract class GTIntentService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun onReceiveClientId(context: Context, clientid: String)

    /** A maker's own push token; this stand-in has no maker channel and never sends one. */
    open fun onReceiveDeviceToken(context: Context, token: String) {
    }

    abstract fun onReceiveMessageData(context: Context, msg: GTTransmitMessage)
}

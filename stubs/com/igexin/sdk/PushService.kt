// Stand-in for the Getui push SDK (com.igexin.sdk, a push service, not served): the SDK's push
// service, and its start. Once started, the SDK gives the device a client id and hands it, and
// every message the push server sends to that id, to the app's intent service on the main thread.
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.igexin.sdk.message.GTTransmitMessage
import java.util.UUID

open class PushService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val PREFS = "igexin_push"
        private const val KEY_CLIENT_ID = "client_id"

        private var app: Context? = null
        private var intentService: Class<out GTIntentService>? = null
        private var clientId: String? = null

        /**
         * Starts the SDK: starts the app's push [service], registers this device (its client id is
         * made on the first start and kept for the install) and hands the client id to
         * [intentService] as onReceiveClientId.
         */
        fun start(context: Context, service: Class<out PushService>, intentService: Class<out GTIntentService>) {
            val app = context.applicationContext
            app.startService(Intent(app, service))
            val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val id = prefs.getString(KEY_CLIENT_ID, null)
                ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(KEY_CLIENT_ID, it).apply() }
            this.app = app
            this.intentService = intentService
            clientId = id
            deliver { it.onReceiveClientId(app, id) }
        }

        /**
         * The push server's side, for the host (start runner, tests) to play it: sends a message
         * with [payload] (null: a message without one) to the device known by [clientId], the id
         * the app received in onReceiveClientId. A started SDK hands it to the app's intent
         * service as onReceiveMessageData once the main thread runs; a message to another id, or
         * before the SDK is started, reaches nobody.
         */
        fun sendMessage(clientId: String, payload: ByteArray?) {
            val app = app ?: return
            if (clientId != this.clientId) return
            deliver { it.onReceiveMessageData(app, GTTransmitMessage(payload)) }
        }

        private fun deliver(block: (GTIntentService) -> Unit) {
            val cls = intentService ?: return
            Handler(Looper.getMainLooper()).post { block(cls.getDeclaredConstructor().newInstance()) }
        }
    }
}

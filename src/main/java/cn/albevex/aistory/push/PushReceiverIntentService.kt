/*
 * Receives push SDK callbacks and passes them into the app. The client id goes out on the event
 * bus as a ClientIdEvent. Each payload message is posted to a running MainActivity, or used to
 * launch one.
 */
package cn.albevex.aistory.push

import android.content.Context

import cn.albevex.aistory.MainActivity

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage

import identity.ActivityStack

import bus.AppEventBus

import event.ClientIdEvent
import event.MessageEvent

class PushReceiverIntentService : GTIntentService() {

    companion object {
        const val TAG = "PushReceiverIntentService"
    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        AppEventBus.post(ClientIdEvent(clientid))
    }

    override fun onReceiveDeviceToken(context: Context, token: String) {
        super.onReceiveDeviceToken(context, token)
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // A message without a payload is dropped, and otherwise its bytes are decoded as UTF-8.
        val message = String(msg.payload ?: return, Charsets.UTF_8)
        if (ActivityStack.hasActivity(MainActivity::class.java)) {
            AppEventBus.post(MessageEvent(message))
        } else {
            //启动主activity
            MainActivity.start(context, message)
        }
    }

}

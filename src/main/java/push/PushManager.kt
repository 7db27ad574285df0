package push

import android.content.Context
import cn.albevex.aistory.push.GTPushService
import cn.albevex.aistory.push.PushReceiverIntentService
import com.igexin.sdk.PushService

/** Starts the push SDK with the app's push service and the intent service that receives its client id and messages. */
object PushManager {
    fun init(context: Context) {
        PushService.start(context, GTPushService::class.java, PushReceiverIntentService::class.java)
    }
}

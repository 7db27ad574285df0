// Plays the Dart side of the app for the start runner and the tests: starts MainActivity under
// Robolectric, sends method calls into its channels and records every call the app makes to Dart.
package host

import android.content.Intent
import android.os.Looper
import cn.albevex.aistory.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** One answer of the app to a call from Dart; kind is success, error, notImplemented or none. */
data class Reply(val kind: String, val value: Any?)

class DartPlayer(intent: Intent? = null) {
    var controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        private set
    val activity: MainActivity get() = controller.get()

    /** Every call the app made to Dart, in order: channel, method and arguments. */
    val received = ArrayList<Triple<String, String, Any?>>()

    init {
        attach(activity)
    }

    /** Plays Dart for another MainActivity from now on, e.g. one created again. */
    fun replace(next: ActivityController<MainActivity>) {
        controller = next
        attach(next.get())
    }

    /** Listens to the engine of an activity, e.g. one that the app started itself. */
    fun attach(target: MainActivity) {
        target.flutterEngine!!.dartExecutor.binaryMessenger.dartSide = { channel, call ->
            received.add(Triple(channel, call.method, call.arguments))
        }
    }

    fun call(method: String, arguments: Any? = null, channel: String = APP_CHANNEL): Reply {
        var reply = Reply("none", null)
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply("success", result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = Reply("error", "$errorCode: $errorMessage")
            }
            override fun notImplemented() { reply = Reply("notImplemented", null) }
        }
        activity.flutterEngine!!.dartExecutor.binaryMessenger.callFromDart(channel, MethodCall(method, arguments), result)
        idle()
        return reply
    }

    /** The calls to Dart of one method name, their arguments in order. */
    fun receivedOf(method: String): List<Any?> = received.filter { it.second == method }.map { it.third }

    companion object {
        const val APP_CHANNEL = "cn.albevex.ai_story"
        const val PARAMETER_CHANNEL = "cn.albevex.ai_story:parameter"

        /** Runs what is posted to the main thread, coroutine replies among it. */
        fun idle() {
            repeat(3) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

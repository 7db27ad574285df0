/*
 * Connects the Flutter side to the media notification service in both directions. Dart calls on
 * the method channel start, update or stop MediaPlaybackService with a MediaInfo built from the
 * call's argument map. Play, pause and skip broadcasts caught by the receiver go back to Dart as
 * remoteControlReceived with a numeric code. attach must run first, since it stores the activity
 * and channel and registers the receiver. detach unregisters the receiver and clears both, so
 * later calls answer false and broadcasts are dropped.
 */
package cn.albevex.aistory.media

import android.annotation.SuppressLint
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.channel.ChannelHandler
import identity.GsonHelper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MediaPlaybackBridge : ChannelHandler {
    private var activity: FlutterActivity? = null
    private var methodChannel: MethodChannel? = null
    /**
     * Each callback runs the Callback's default first, then sends its own code (play 100, pause
     * 101, previous 105, next 104); with no channel attached the event is lost.
     */
    private val receiver = MediaPlaybackReceiver(object : MediaPlaybackReceiver.Callback {
        override fun onPlay() {
            super.onPlay()
            methodChannel?.invokeMethod("remoteControlReceived", 100)
        }

        override fun onPause() {
            super.onPause()
            methodChannel?.invokeMethod("remoteControlReceived", 101)
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            methodChannel?.invokeMethod("remoteControlReceived", 105)
        }

        override fun onSkipToNext() {
            super.onSkipToNext()
            methodChannel?.invokeMethod("remoteControlReceived", 104)
        }
    })

    @SuppressLint("WrongConstant")
    fun attach(activity: FlutterActivity, methodChannel: MethodChannel) {
        this.activity = activity
        this.methodChannel = methodChannel

        val filter = IntentFilter()
        filter.addAction("cn.albevex.aistory.media.receiver.PLAY")
        filter.addAction("cn.albevex.aistory.media.receiver.PAUSE")
        filter.addAction("cn.albevex.aistory.media.receiver.SKIP_TO_NEXT")
        filter.addAction("cn.albevex.aistory.media.receiver.SKIP_TO_PREVIOUS")
        // Only the four actions above are received, only from senders holding the media playback
        // permission, and the receiver is not exported.
        ContextCompat.registerReceiver(
            activity, receiver, filter,
            "cn.albevex.aistory.permission.MEDIA_PLAYBACK", null,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    fun detach() {
        activity?.unregisterReceiver(receiver)
        activity = null
        methodChannel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        // Copied to a local so the null checks below smart-cast on one value.
        val activity = activity
        when (call.method) {
            "playCommandToUpdateInfo" -> {
                val map = call.arguments<Map<*, *>>()
                // The argument map goes through JSON into MediaInfo; a null or unreadable result
                // answers false instead of starting the service.
                val json = GsonHelper.toJson(map)
                val mediaInfo = GsonHelper.fromJson(json, MediaInfo::class.java)
                if (activity != null && mediaInfo != null) {
                    MediaPlaybackService.start(activity, mediaInfo)
                    result.success(true)
                } else {
                    result.success(false)
                }
                return true
            }

            "playCommandToClearInfo" -> {
                if (activity != null) {
                    MediaPlaybackService.stop(activity)
                    result.success(true)
                } else {
                    result.success(false)
                }
                return true
            }
        }
        // Other methods are not handled here, and result is left untouched.
        return false
    }
}

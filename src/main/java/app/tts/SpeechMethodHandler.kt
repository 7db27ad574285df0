/*
 * Connects Flutter method-channel calls to the shared speech engine and sends its status events
 * and focus changes back over the channel. attach must run first, because onMethodCall returns
 * false while no activity is set. detach releases the engine and clears the activity. The session
 * id saved by a successful startTtsEngine gates stop, pause and resume: if the call's argument
 * does not match it, the result is -1 and the engine is not touched.
 */
package app.tts

import app.channel.ChannelHandler
import cn.albevex.aistory.voice.tts.TtsInitConfig
import cn.albevex.aistory.voice.tts.TtsPlayConfig
import identity.GsonHelper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SpeechMethodHandler : ChannelHandler {
    private var channel: MethodChannel? = null
    private var activity: FlutterActivity? = null
    /**
     * Set only when startEngine returns 0, and reset to empty by detach.
     */
    private var sessionId: String = ""
    private val listener =
        TtsListener { status: Int, data: ByteArray ->
            val params: MutableMap<String, Any?> = mutableMapOf()
            params["sessionId"] = sessionId
            params["status"] = status
            params["data"] = data
            // The channel call is posted through runOnUiThread; once detach has cleared the
            // activity, status events are dropped.
            activity?.runOnUiThread {
                channel?.invokeMethod("onTtsStatusChanged", params)
            }
        }

    fun attach(activity: FlutterActivity, channel: MethodChannel) {
        this.activity = activity
        this.channel = channel
        SpeechSynthesisImpl.instance.addListener(listener)
        SpeechSynthesisImpl.instance.setFocusCallback { notifyControlCenter(it) }
    }

    /**
     * Releases the engine and removes the listener, but the channel and the focus callback stay
     * registered.
     */
    fun detach() {
        SpeechSynthesisImpl.instance.release()
        SpeechSynthesisImpl.instance.removeListener(listener)
        this.sessionId = ""
        this.activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        val activity = this.activity ?: return false
        when (call.method) {
            "startTtsEngine" -> {
                val config = GsonHelper.fromJson(
                    GsonHelper.toJson(call.argument<Map<String, Any?>>("config")),
                    TtsInitConfig::class.java
                )
                // code stays null when the config cannot be parsed, so Flutter receives null and
                // the previous session id is kept.
                val code = config?.let { SpeechSynthesisImpl.instance.startEngine(activity, it) }
                if (code == 0) {
                    this.sessionId = call.argument<String>("sessionId") ?: ""
                }
                result.success(code)
            }

            "stopTts" -> {
                // The whole call argument is compared as the session id string.
                val code = if (call.arguments<String>() == this.sessionId) {
                    SpeechSynthesisImpl.instance.stop()
                } else {
                    -1
                }
                result.success(code)
            }

            "playTts" -> {
                val config = GsonHelper.fromJson(
                    GsonHelper.toJson(call.argument<Map<String, Any?>>("config")),
                    TtsPlayConfig::class.java
                )
                // playTts is not gated by the session id, and a missing text is sent as an empty
                // string.
                val code = if (config != null) {
                    SpeechSynthesisImpl.instance.play(
                        config, call.argument<String>("text") ?: ""
                    )
                } else {
                    -1
                }
                result.success(code)
            }

            "pauseTts" -> {
                val code = if (call.arguments<String>() == this.sessionId) {
                    SpeechSynthesisImpl.instance.pause()
                } else {
                    -1
                }
                result.success(code)
            }

            "resumeTts" -> {
                val code = if (call.arguments<String>() == this.sessionId) {
                    SpeechSynthesisImpl.instance.resume()
                } else {
                    -1
                }
                result.success(code)
            }

            else -> return false
        }
        return true
    }

    /**
     * Called from the engine's focus listener: true invokes onAudioControlCenterResume and false
     * invokes onAudioControlCenterPause, with the flag also passed as the argument.
     */
    private fun notifyControlCenter(resume: Boolean) {
        channel?.invokeMethod(
            if (resume) "onAudioControlCenterResume" else "onAudioControlCenterPause",
            resume
        )
    }
}

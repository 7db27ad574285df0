/*
 * Connects a Flutter method channel to the shared recognition singleton. Calls from Dart start,
 * stop, query or locate audio for a session, and engine status events go back as
 * onAsrStatusChanged. Every call is refused until attach stores an activity. One session id, set
 * only by a successful start, gates finishAsr and stopAsr and is stamped on each event.
 */
package app.speech

import android.content.Context
import app.channel.ChannelHandler
import cn.albevex.aistory.voice.asr.AsrInitConfig
import cn.albevex.aistory.voice.asr.AsrStartConfig
import identity.GsonHelper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 语音识别桥接处理器。
 *
 * 功能：
 * - 实现 ChannelHandler 接口
 * - 管理 Activity/MethodChannel 生命周期
 * - 处理语音识别方法调用
 * - 转发识别结果和状态
 *
 * 触发类型：被动触发
 */
class SpeechRecognitionBridge : ChannelHandler {
    private var activity: FlutterActivity? = null
    private var methodChannel: MethodChannel? = null
    /**
     * Empty until a start succeeds and replaced by each later successful start, so a failed start
     * keeps the previous id.
     */
    private var sessionId: String = ""

    private val listener = object : SpeechRecognitionListener {
        override fun onStatus(type: Int, data: String) {
            val msg = hashMapOf<String, Any>(
                "status" to type,
                "data" to data,
                "sessionId" to sessionId
            )
            // The session id is read when the event arrives, not when the session started. After
            // detach the activity is null and the event is dropped.
            activity?.runOnUiThread {
                methodChannel?.invokeMethod("onAsrStatusChanged", msg)
            }
        }
    }

    fun isEngineActive(): Boolean = SpeechRecognitionImpl.getInstance().isActive()

    /** 绑定 FlutterActivity，注册语音识别监听。 */
    fun attach(activity: FlutterActivity, methodChannel: MethodChannel) {
        this.activity = activity
        this.methodChannel = methodChannel
        // The listener list accepts duplicates, so attaching twice without a detach delivers every
        // event twice.
        SpeechRecognitionImpl.getInstance().addListener(listener)
    }

    /** 解绑 FlutterActivity，释放语音识别引擎。 */
    fun detach() {
        SpeechRecognitionImpl.getInstance().release()
        SpeechRecognitionImpl.getInstance().removeListener(listener)
        sessionId = ""
        activity = null
    }

    fun startAsr(context: Context, sessionId: String, initConfig: AsrInitConfig, startConfig: AsrStartConfig): Boolean {
        val ret = SpeechRecognitionImpl.getInstance().start(context, initConfig, startConfig)
        if (ret) this.sessionId = sessionId
        return ret
    }

    fun stopAsr(): Boolean {
        return SpeechRecognitionImpl.getInstance().stop()
    }

    /** 处理语音识别方法调用。 */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        val activity = activity ?: return false
        return when (call.method) {
            "startAsr" -> {
                // A missing pageId yields an empty session id.
                val sessionId: String = call.argument("pageId") ?: ""
                val initConfig = GsonHelper.fromJson(
                    GsonHelper.toJson(call.argument<Map<String, Any?>>("initConfig")),
                    AsrInitConfig::class.java
                )
                val startConfig = GsonHelper.fromJson(
                    GsonHelper.toJson(call.argument<Map<String, Any?>>("startConfig")),
                    AsrStartConfig::class.java
                )
                // The config maps are round-tripped through JSON into typed configs. If either
                // comes back null, false is answered and the engine is not touched.
                val ret = if (initConfig != null && startConfig != null) {
                    startAsr(activity, sessionId, initConfig, startConfig)
                } else {
                    false
                }
                result.success(ret)
                true
            }

            "finishAsr" -> {
                val target = call.arguments<String>()
                // Only reports whether the engine is active for the current session and stops
                // nothing. For example, with session p1 stored, a call for p2 answers false.
                result.success(target == sessionId && isEngineActive())
                true
            }

            "stopAsr" -> {
                val target = call.arguments<String>()
                // The && short-circuits, so the stop directive is sent only when the target
                // matches the current session.
                result.success(target == sessionId && stopAsr())
                true
            }

            "getAsrFilePath" -> {
                val target = call.arguments<String>()
                val path = SpeechRecognitionImpl.getInstance().findAudioFile(target)?.absolutePath
                result.success(path)
                true
            }

            else -> false
        }

    }

}

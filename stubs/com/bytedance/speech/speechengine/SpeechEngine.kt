// Stand-in for the cloud speech SDK (com.bytedance.speech.speechengine, not served here): an engine
// that keeps its options, checks that the ones it needs are set, and answers the directives the app
// sends with codes and statuses. It has no network and no audio: a recognition records an empty
// file named after its request id, and a synthesis "plays" for a time that grows with its text.
package com.bytedance.speech.speechengine

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.util.UUID

/**
 * Works as a small state machine. initEngine succeeds only after createEngine and setContext, and
 * only when every option its engine_name needs is set; sendDirective refuses everything before
 * that. For asr, starting creates an empty .pcm file under asr_rec_path and reports its random id,
 * and a stop reports that id once. For bitts, starting a session clears the text, synthesis
 * directives append to it, and finishing the session "plays" it for 200 ms per character. Ten
 * characters therefore end after 2000 ms, unless a pause holds the remaining time until resume.
 * Statuses are posted to the main thread rather than delivered on the calling one.
 */
class SpeechEngine {
    /** Gets each status: its type, its data and the data's length. */
    fun interface SpeechListener {
        fun onSpeechMessage(type: Int, data: ByteArray, len: Int)
    }

    private val options = HashMap<String, Any>()
    private var context: Context? = null
    private var listener: SpeechListener? = null
    private var created = false
    private var initialised = false
    private var started = false
    private var requestId: String? = null
    private var text: String? = null
    private var playing = false
    private var paused = false
    private var playLeft = 0L
    private var playEnd = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val endPlay = Runnable { stopPlaying() }

    val version: String get() = "stand-in 1.0"

    fun createEngine() {
        created = true
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setOptionString(key: String, value: String) {
        options[key] = value
    }

    fun setOptionInt(key: String, value: Int) {
        options[key] = value
    }

    fun setOptionBoolean(key: String, value: Boolean) {
        options[key] = value
    }

    fun setListener(listener: SpeechListener) {
        this.listener = listener
    }

    /** 0 when the engine is created and the options its engine_name needs are set. */
    fun initEngine(): Int {
        if (!created || context == null) return ERR_NOT_CREATED
        val needed = when (options["engine_name"]) {
            "asr" -> listOf("appid", "token", "asr_address", "asr_uri", "asr_rec_path")
            "bitts" -> listOf("appid", "token", "tts_address", "resource_id")
            else -> return ERR_OPTION_MISSING
        }
        if (needed.any { (options[it] as? String).isNullOrBlank() }) return ERR_OPTION_MISSING
        initialised = true
        return 0
    }

    fun sendDirective(type: Int, data: String): Int {
        if (!initialised) return ERR_WRONG_STATE
        return if (options["engine_name"] == "asr") recognition(type) else synthesis(type, data)
    }

    private fun recognition(type: Int): Int = when (type) {
        DIRECTIVE_SYNC_STOP_ENGINE, DIRECTIVE_STOP_ENGINE -> {
            stopRecognition()
            0
        }
        DIRECTIVE_START_ENGINE -> {
            if (started) ERR_WRONG_STATE else {
                val id = UUID.randomUUID().toString()
                File(options["asr_rec_path"] as String, "$id.pcm").createNewFile()
                requestId = id
                started = true
                send(MESSAGE_TYPE_START, id)
                0
            }
        }
        DIRECTIVE_QUERY_ACTIVE -> if (started) 0 else ERR_WRONG_STATE
        else -> ERR_UNKNOWN_DIRECTIVE
    }

    private fun stopRecognition() {
        val id = requestId ?: return
        started = false
        requestId = null
        send(MESSAGE_TYPE_STOP, id)
    }

    private fun synthesis(type: Int, data: String): Int = when (type) {
        DIRECTIVE_SYNC_STOP_ENGINE -> {
            stopPlaying()
            started = false
            0
        }
        DIRECTIVE_START_ENGINE -> {
            started = true
            0
        }
        DIRECTIVE_START_SESSION -> if (!started) ERR_WRONG_STATE else {
            stopPlaying()
            text = ""
            0
        }
        DIRECTIVE_SYNTHESIS_TEXT -> {
            val current = text
            if (current == null) ERR_WRONG_STATE else {
                text = current + data
                0
            }
        }
        DIRECTIVE_FINISH_SESSION -> {
            val current = text
            if (current.isNullOrEmpty()) ERR_WRONG_STATE else {
                text = null
                playing = true
                paused = false
                send(MESSAGE_TYPE_START, current)
                playLeft = current.length * MILLIS_PER_CHAR
                schedulePlayEnd()
                0
            }
        }
        DIRECTIVE_PAUSE_PLAYER -> if (!playing || paused) ERR_WRONG_STATE else {
            handler.removeCallbacks(endPlay)
            playLeft = playEnd - SystemClock.uptimeMillis()
            paused = true
            0
        }
        DIRECTIVE_RESUME_PLAYER -> if (!paused) ERR_WRONG_STATE else {
            paused = false
            schedulePlayEnd()
            0
        }
        DIRECTIVE_STOP_ENGINE -> {
            stopPlaying()
            text = null
            0
        }
        else -> ERR_UNKNOWN_DIRECTIVE
    }

    private fun schedulePlayEnd() {
        playEnd = SystemClock.uptimeMillis() + playLeft
        handler.postDelayed(endPlay, playLeft)
    }

    private fun stopPlaying() {
        handler.removeCallbacks(endPlay)
        if (!playing) return
        playing = false
        paused = false
        send(MESSAGE_TYPE_STOP, "")
    }

    /** Statuses arrive later, on the main thread, as from the engine's own thread. */
    private fun send(type: Int, data: String) {
        val bytes = data.toByteArray(Charsets.UTF_8)
        val to = listener ?: return
        handler.post { to.onSpeechMessage(type, bytes, bytes.size) }
    }

    fun destroyEngine() {
        stopRecognition()
        stopPlaying()
        initialised = false
        started = false
        created = false
        listener = null
    }

    companion object {
        private const val DIRECTIVE_START_ENGINE = 1000
        private const val DIRECTIVE_STOP_ENGINE = 1001
        private const val DIRECTIVE_QUERY_ACTIVE = 1100
        private const val DIRECTIVE_PAUSE_PLAYER = 1500
        private const val DIRECTIVE_RESUME_PLAYER = 1501
        private const val DIRECTIVE_SYNC_STOP_ENGINE = 2001
        private const val DIRECTIVE_START_SESSION = 3002
        private const val DIRECTIVE_FINISH_SESSION = 3004
        private const val DIRECTIVE_SYNTHESIS_TEXT = 3005

        /** Recognition started (data: its request id) or playback started (data: its text). */
        private const val MESSAGE_TYPE_START = 1001
        /** Recognition stopped (data: its request id) or playback ended. */
        private const val MESSAGE_TYPE_STOP = 1002

        private const val ERR_NOT_CREATED = -100
        private const val ERR_OPTION_MISSING = -101
        private const val ERR_WRONG_STATE = -102
        private const val ERR_UNKNOWN_DIRECTIVE = -103

        private const val MILLIS_PER_CHAR = 200L
    }
}

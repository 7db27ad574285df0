/*
 * Checks speech synthesis through the app channel. startTtsEngine takes audio focus and opens a
 * session by id. Only that session's id can pause, resume or stop playback: each call answers 0 on
 * success and -1 otherwise. Playback status and focus changes reach Dart as callbacks. Each test
 * has its own player, destroyed in close.
 */
package app.tts

import android.media.AudioManager
import host.DartPlayer
import host.Reply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeechSynthesisTest {
    private val dart = DartPlayer()
    private val config = mapOf(
        "appId" to "app-1", "token" to "token-1", "resourceId" to "voice-1", "payload" to "{}"
    )
    private val play = mapOf("config" to emptyMap<String, Any>(), "text" to "Once upon a time")

    private fun start(sessionId: String) =
        dart.call("startTtsEngine", mapOf("sessionId" to sessionId, "config" to config))

    private fun audioManager() = shadowOf(dart.activity.getSystemService(AudioManager::class.java))

    /** The engines are process-wide: destroying the activity releases them, as Android would. */
    @After
    fun close() {
        dart.controller.pause().stop().destroy()
    }

    @Test
    fun onlyTheStartedSessionControlsPlayback() {
        // No session has started yet, so play answers -1.
        assertEquals(Reply("success", -1), dart.call("playTts", play))
        assertEquals(Reply("success", 0), start("s1"))
        assertEquals(Reply("success", 0), dart.call("playTts", play))
        // Playing sends one status callback, carrying the session id and 1001.
        val started = dart.receivedOf("onTtsStatusChanged").single() as Map<*, *>
        assertEquals(listOf("s1", 1001), listOf(started["sessionId"], started["status"]))

        for (method in listOf("pauseTts", "resumeTts", "stopTts")) {
            // For each control, an id other than the started one answers -1 while s1 answers 0.
            // After stopTts the last status is 1002.
            assertEquals(method, Reply("success", -1), dart.call(method, "s2"))
            assertEquals(method, Reply("success", 0), dart.call(method, "s1"))
        }
        assertEquals(1002, (dart.receivedOf("onTtsStatusChanged").last() as Map<*, *>)["status"])
    }

    @Test
    fun refusedAudioFocusAnswersMinusOneAndTakesNoSession() {
        // The shadow refuses the next focus request, so the engine start answers -1 and no session
        // s1 exists to pause.
        audioManager().setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        assertEquals(Reply("success", -1), start("s1"))
        assertEquals(Reply("success", -1), dart.call("pauseTts", "s1"))
    }

    @Test
    fun transientFocusLossPausesAndTheGainAfterItResumes() {
        start("s1")
        dart.call("playTts", play)
        // The listener given with the last focus request, invoked here as the system would invoke
        // it.
        val focus = audioManager().lastAudioFocusRequest.listener
        // A transient loss pauses and tells Dart with false. The gain after it resumes and tells
        // Dart with true.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(listOf<Any?>(false), dart.receivedOf("onAudioControlCenterPause"))
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(listOf<Any?>(true), dart.receivedOf("onAudioControlCenterResume"))
    }
}

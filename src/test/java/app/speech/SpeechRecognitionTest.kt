/*
 * Checks speech recognition sessions through the app channel. startAsr opens one recognition for a
 * page, and its status callbacks carry that page as sessionId. Only that page can finish or stop
 * it. A recording file exists per request id and is found with getAsrFilePath. The player is a
 * field, so each test gets its own activity, destroyed in close.
 */
package app.speech

import host.DartPlayer
import host.Reply
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeechRecognitionTest {
    private val dart = DartPlayer()
    private val initConfig = mapOf("appId" to "app-1", "token" to "token-1")
    private val startConfig = mapOf("language" to "zh-CN")

    /** The engines are process-wide: destroying the activity releases them, as Android would. */
    @After
    fun close() {
        dart.controller.pause().stop().destroy()
    }

    @Test
    fun startAsrTagsStatusesWithItsPageAndOnlyThatPageFinishesOrStopsIt() {
        val args = mapOf("pageId" to "page-1", "initConfig" to initConfig, "startConfig" to startConfig)
        // startAsr here gets a pageId, an initConfig with appId and token, and a startConfig. It
        // answers true and sends exactly one status callback.
        assertEquals(Reply("success", true), dart.call("startAsr", args))

        val status = dart.receivedOf("onAsrStatusChanged").single() as Map<*, *>
        assertEquals("page-1", status["sessionId"])
        // The engine reports the request id of the recognition it started.
        val requestId = status["data"] as String
        val path = dart.call("getAsrFilePath", requestId).value as String
        assertTrue(path.contains(requestId) && File(path).isFile)
        // An unknown request id, or one that is only a space, answers null.
        assertNull(dart.call("getAsrFilePath", "no-such-request").value)
        assertNull(dart.call("getAsrFilePath", " ").value)

        // page-2 never started, so its finish and stop answer false, and page-1 keeps its session.
        // Finish may repeat while the session is open, but after stopAsr for page-1 it answers
        // false.
        assertEquals(false, dart.call("finishAsr", "page-2").value)
        assertEquals(true, dart.call("finishAsr", "page-1").value)
        assertEquals(false, dart.call("stopAsr", "page-2").value)
        assertEquals(true, dart.call("finishAsr", "page-1").value)
        assertEquals(true, dart.call("stopAsr", "page-1").value)
        assertEquals(false, dart.call("finishAsr", "page-1").value)
        dart.receivedOf("onAsrStatusChanged").forEach { assertEquals("page-1", (it as Map<*, *>)["sessionId"]) }
    }

    @Test
    fun startAsrWithoutAUsableInitConfigAnswersFalse() {
        val noInit = mapOf("pageId" to "page-1", "startConfig" to startConfig)
        assertEquals(Reply("success", false), dart.call("startAsr", noInit))
        // Without credentials the engine does not initialise.
        val noToken = noInit + ("initConfig" to mapOf("appId" to "app-1"))
        assertEquals(Reply("success", false), dart.call("startAsr", noToken))
        // No session was opened, so finishAsr for page-1 has nothing to finish.
        assertEquals(false, dart.call("finishAsr", "page-1").value)
    }
}

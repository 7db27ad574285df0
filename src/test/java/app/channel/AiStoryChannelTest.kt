/*
 * Exercises the main app method channel through a Dart-side player bound to a Robolectric
 * activity, with a fresh player in each test. The calls cover the window's screenshot flag, root
 * detection from build tags, and a stored privacy consent that also prepares the speech engine.
 * They also cover fixed answers such as the version name, storage directory names and the store
 * page opened by rateApp. A method the channel does not know answers notImplemented instead of
 * success.
 */
package app.channel

import android.content.Intent
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import host.DartPlayer
import host.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AiStoryChannelTest {

    @Test
    fun screenshotsFollowTheTwoCalls() {
        val dart = DartPlayer()
        // Reads FLAG_SECURE from the activity window each time it is invoked, so each check sees
        // the state left by the call before it.
        val secure = { dart.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        dart.call("disableScreenshot")
        assertTrue(secure())
        dart.call("enableScreenshot")
        assertEquals(false, secure())
    }

    @Test
    fun rootAccessComesFromTheDevice() {
        val dart = DartPlayer()
        assertEquals(Reply("success", false), dart.call("hasRootAccess"))
        // With test-keys among the build tags, the same call answers true.
        ShadowBuild.setTags("release-keys,test-keys")
        assertEquals(Reply("success", true), dart.call("hasRootAccess"))
    }

    @Test
    fun consentIsStoredAndSurvivesANewActivity() {
        val dart = DartPlayer()
        assertEquals(Reply("success", false), dart.call("getPrivacyStatus"))
        assertNull(SpeechEngineGenerator.preparedApplication)
        // Consent true prepares the speech engine with the activity's application. The value is
        // stored, and a new player reads it back after this activity is destroyed.
        dart.call("onPrivacyStatusChanged", true)
        assertEquals(dart.activity.application, SpeechEngineGenerator.preparedApplication)
        dart.controller.pause().stop().destroy()
        val again = DartPlayer()
        assertEquals(Reply("success", true), again.call("getPrivacyStatus"))
        // A value that is not the Boolean true, here the string yes, turns consent off.
        again.call("onPrivacyStatusChanged", "yes")
        assertEquals(Reply("success", false), again.call("getPrivacyStatus"))
    }

    @Test
    fun plainCallsAnswer() {
        val dart = DartPlayer()
        assertEquals(Reply("success", "2.0.3"), dart.call("getAppVersionName"))
        assertEquals("Pictures", (dart.call("getAndroidEnvDir").value as Map<*, *>)["pictures"])
        assertEquals(Reply("success", "1"), dart.call("getNoticeStatus"))
        assertEquals(Reply("success", false), dart.call("deviceStatusIsTablet"))
        assertEquals(Reply("success", null), dart.call("updateApp"))
        assertEquals(Reply("success", null), dart.call("loginStateChanged", true))
        assertEquals(Reply("success", null), dart.call("rateApp"))
        // rateApp starts a view intent for the store page, taken from the application's next
        // started activity.
        val market = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=cn.albevex.aistory", market.dataString)
        assertEquals("notImplemented", dart.call("noSuchMethod").kind)
    }
}

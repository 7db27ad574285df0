/*
 * Tests push delivery and device push facts through DartPlayer under Robolectric. initPush
 * registers, and the client id Dart receives addresses messages sent through PushService. While
 * the main activity lives, messages go to Dart as onPushSlience. Once it is destroyed, a non-null
 * message starts a new activity that gets it as onReceiveOpenUrl. A separate test checks that
 * manufacturer and a HarmonyOS system property decide the reported push platform.
 */
package push

import com.igexin.sdk.PushService
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /** initPush, then the client id Dart got, which the push server addresses messages to. */
    private fun initPush(dart: DartPlayer): String {
        dart.call("initPush")
        // single() fails unless setPushInfo reached Dart exactly once, and the map must carry the
        // id under "cid".
        return (dart.receivedOf("setPushInfo").single() as Map<*, *>)["cid"] as String
    }

    @Test
    fun messagesWhileMainActivityIsOpenReachDart() {
        val dart = DartPlayer()
        val cid = initPush(dart)
        PushService.sendMessage(cid, "first".toByteArray())
        // The non-ASCII text must come out as sent, so the bytes (UTF-8 from toByteArray) must be
        // decoded the same way.
        PushService.sendMessage(cid, "второе 2".toByteArray())
        // Delivery is posted to the main looper, so it has to be idled before the received list is
        // read.
        DartPlayer.idle()
        assertEquals(listOf("first", "второе 2"), dart.receivedOf("onPushSlience"))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun messageAfterMainActivityIsGoneStartsIt() {
        val dart = DartPlayer()
        val cid = initPush(dart)
        // Takes the main activity through to destroyed, so later messages find no open activity.
        dart.controller.pause().stop().destroy()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // A message with no payload starts nothing.
        PushService.sendMessage(cid, null)
        DartPlayer.idle()
        assertNull(app.nextStartedActivity)

        PushService.sendMessage(cid, "story/7".toByteArray())
        DartPlayer.idle()
        // The intent the push started is used to build a new player, which must receive the
        // payload as the URL to open.
        val restarted = DartPlayer(app.nextStartedActivity)
        assertEquals(listOf("story/7"), restarted.receivedOf("onReceiveOpenUrl"))
        assertEquals(emptyList<Any?>(), dart.receivedOf("onPushSlience"))
    }

    @Test
    fun pushFactsFollowTheDevice() {
        val dart = DartPlayer()
        fun facts() = listOf("isHarmonyOS", "getPushManufacturers", "getPushPlatformType").map { dart.call(it).value }

        ShadowBuild.setManufacturer("Xiaomi")
        assertEquals(listOf(false, "xiaomi", "xiaomi"), facts())
        ShadowBuild.setManufacturer("Google")
        // A manufacturer outside the listed ones keeps its lowercased name but gets "getui" as its
        // platform type.
        assertEquals(listOf(false, "google", "getui"), facts())
        ShadowBuild.setManufacturer("HUAWEI")
        assertEquals(listOf(false, "huawei", "huawei"), facts())
        // The HarmonyOS flag turns true only once this system property is set; the HUAWEI
        // manufacturer alone leaves it false.
        ShadowSystemProperties.override("hw_sc.build.platform.version", "4.0.0")
        assertEquals(listOf(true, "huawei", "huawei"), facts())
    }
}

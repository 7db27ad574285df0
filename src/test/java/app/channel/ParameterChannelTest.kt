/*
 * Checks the parameter channel's device answers. Build fields and the Android ID set through
 * Robolectric before the player is made come back unchanged. The channel also reports a fixed
 * package channel and a MAC address in colon-separated upper-case hex. The OAID and device ID are
 * generated once and keep their value across calls and across a new activity, and the same values
 * sit in AppPreferences.
 */
package app.channel

import android.provider.Settings
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import prefs.AppPreferences

@RunWith(RobolectricTestRunner::class)
class ParameterChannelTest {

    /**
     * Sends method on the parameter channel and returns only the reply's value, dropping its kind.
     */
    private fun DartPlayer.ask(method: String) = call(method, channel = DartPlayer.PARAMETER_CHANNEL).value

    @Test
    fun eachCallAnswersADeviceValue() {
        ShadowBuild.setModel("Pixel 9")
        ShadowBuild.setBrand("google")
        ShadowBuild.setVersionRelease("15")
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val dart = DartPlayer()

        assertEquals("a1b2c3d4e5f60718", dart.ask("getAndroidId"))
        assertEquals("Pixel 9", dart.ask("getAndroidModel"))
        assertEquals("google", dart.ask("getAndroidVendor"))
        assertEquals("15", dart.ask("getAndroidVersion"))
        assertEquals("official", dart.ask("getPackageChannel"))
        assertTrue(Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}").matches(dart.ask("getMacAddress") as String))
    }

    @Test
    fun deviceIdAndOaidStayTheSame() {
        val dart = DartPlayer()
        val oaid = dart.ask("getOaid") as String
        assertTrue(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}").matches(oaid))
        assertEquals(oaid, dart.ask("getOaid"))

        val id = dart.ask("getDeviceId") as String
        // A 32-digit hex digest, then two check digits: the byte sums at even and odd places, modulo 16.
        assertTrue(Regex("[0-9a-f]{34}").matches(id))
        val bytes = id.take(32).toByteArray()
        // The bytes are the ASCII codes of the 32 hex characters. p = 0 sums those at indices 0, 2
        // … 30, and p = 1 sums those at 1, 3 … 31. Each sum modulo 16 picks one hex digit: a sum
        // of 1234 gives 2, so the digit '2'.
        val check = listOf(0, 1).map { p -> "0123456789abcdef"[bytes.filterIndexed { i, _ -> i % 2 == p }.sum() % 16] }
        assertEquals(check.joinToString(""), id.takeLast(2))
        assertEquals(id, dart.ask("getDeviceId"))

        // Destroying the activity and building a new player must give back the same ID and OAID.
        dart.controller.pause().stop().destroy()
        val restarted = DartPlayer()
        assertEquals(id, restarted.ask("getDeviceId"))
        assertEquals(oaid, restarted.ask("getOaid"))
        assertEquals(id, AppPreferences.getInstance().getDeviceId())
        assertEquals(oaid, AppPreferences.getInstance().getOaid())
    }
}

/*
 * Checks under Robolectric that the Dart-facing one-key sign-in calls answer empty maps until
 * shanYanInit returns true. After that, the phone-number call gives the SIM operator name and the
 * login call gives a token map.
 */
package identity

import android.telephony.TelephonyManager
import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OneKeyLoginTest {

    @Test
    fun signInAnswersOnlyAfterInit() {
        val telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        // The operator name set here is what shanYanGetPhoneNumber must echo back under the key
        // "operator" once init has run.
        shadowOf(telephony).setSimOperatorName("China Mobile")
        val dart = DartPlayer()

        // Before init both calls still answer, with an empty map rather than an error, so Dart
        // always gets a value.
        assertEquals(emptyMap<String, Any>(), dart.call("shanYanGetPhoneNumber").value)
        assertEquals(emptyMap<String, Any>(), dart.call("shanYanLogin").value)

        assertEquals(true, dart.call("shanYanInit").value)
        assertEquals(mapOf("operator" to "China Mobile"), dart.call("shanYanGetPhoneNumber").value)
        val login = dart.call("shanYanLogin").value as Map<*, *>
        // The key set is compared whole, so a key added to or dropped from the login map fails the
        // test.
        assertEquals(setOf("flash_access_token", "flash_app_id", "flash_version"), login.keys)
        assertEquals("aistory-app", login["flash_app_id"])
        assertTrue((login["flash_access_token"] as String).isNotBlank())
    }
}

/*
 * Tests SystemApiProxy and ReflectionHook under Robolectric, with device values seeded through
 * shadows and the proxy's log read back from ShadowLog. Tests swap handlers through ReflectionHook
 * setters, which the proxy then uses for its answers. They check how each setter treats null. They
 * also check that invokeHooked routes listed sensitive methods through the proxy, which logs them,
 * while other methods run directly. The handler fields are global on SystemApiProxy, so they are
 * saved on construction and put back after each test.
 */
package obbevio

import android.content.ContentResolver
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager
import app.hooks.SettingsHook
import app.hooks.WifiManagerHook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SystemApiProxyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    /**
     * Saved per test instance so restore() can undo whatever handler a test installed; without it
     * a replaced handler would leak into later tests.
     */
    private val savedSettings = SystemApiProxy.settingsImp
    private val savedWifiManager = SystemApiProxy.wifiManagerImp

    /**
     * Only messages logged under the tag ApiLogger count, in the order they were logged.
     */
    private fun logLines() = ShadowLog.getLogsForTag("ApiLogger").map { it.msg }

    @After
    fun restore() {
        SystemApiProxy.settingsImp = savedSettings
        SystemApiProxy.wifiManagerImp = savedWifiManager
    }

    @Test
    fun proxyCallAnswersWhatTheDeviceGivesAndLogsOneLine() {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", SystemApiProxy.getSecureId(resolver, Settings.Secure.ANDROID_ID))
        // The expected line is the API's message with "name = <key>" appended directly, and there
        // must be exactly one such line.
        assertEquals(listOf(SensitiveApi.GET_SECURE_ID.message + "name = android_id"), logLines())
    }

    @Test
    fun setHandlerReplacesAndNullFallsBackAsEachSetterSays() {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device")
        ReflectionHook.setSettingsHandler(object : SettingsHook {
            override fun getSecureSetting(res: ContentResolver, key: String) = "replaced"
            override fun getSystemSetting(res: ContentResolver, key: String) = "replaced"
        })
        assertEquals("replaced", SystemApiProxy.getSecureId(resolver, Settings.Secure.ANDROID_ID))
        // setDefaultHandler ignores null; null then resets the settings handler to that default.
        ReflectionHook.setDefaultHandler(null)
        ReflectionHook.setSettingsHandler(null)
        // After the reset the proxy reads the real secure setting again, so the value seeded above
        // comes back.
        assertEquals("device", SystemApiProxy.getSecureId(resolver, Settings.Secure.ANDROID_ID))

        // The Wi-Fi manager setter keeps its current handler on null.
        val wm = app.getSystemService(WifiManager::class.java)!!
        ReflectionHook.setWifiManagerHandler(object : WifiManagerHook {
            override fun isWifiEnabled(wm: WifiManager) = false
            override fun getScanResults(wm: WifiManager) = emptyList<ScanResult>()
            override fun getWifiState(wm: WifiManager) = WifiManager.WIFI_STATE_UNKNOWN
        })
        ReflectionHook.setWifiManagerHandler(null)
        // WIFI_STATE_UNKNOWN is what the installed hook answers, so getting it here shows the null
        // call left that hook in place.
        assertEquals(WifiManager.WIFI_STATE_UNKNOWN, SystemApiProxy.getWifiState(wm))
    }

    @Test
    fun invokeHookedRoutesSensitiveCallsThroughTheProxyAndRunsOthersAsIs() {
        val info = app.getSystemService(WifiManager::class.java)!!.connectionInfo
        shadowOf(info).setMacAddress("11:22:33:44:55:66")
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val tm = app.getSystemService(TelephonyManager::class.java)!!
        shadowOf(tm).setNetworkCountryIso("cn")
        shadowOf(tm).setDeviceId(0, "imei0")

        // invokeHooked takes a reflected Method, its receiver and its arguments; the MAC comes
        // back from the shadowed connection info.
        assertEquals("11:22:33:44:55:66", ReflectionHook.invokeHooked(WifiInfo::class.java.getMethod("getMacAddress"), info))
        val getString = Settings.Secure::class.java.getMethod("getString", ContentResolver::class.java, String::class.java)
        // getString is static, so the receiver is null and the resolver and key go as arguments.
        assertEquals("a1b2c3", ReflectionHook.invokeHooked(getString, null, resolver, Settings.Secure.ANDROID_ID))
        // The telephony handler the program installs at start withholds the device id.
        assertNull(ReflectionHook.invokeHooked(TelephonyManager::class.java.getMethod("getDeviceId", Int::class.javaPrimitiveType), tm, 0))
        // getNetworkCountryIso gives the seeded value but adds no non-empty log line, as the
        // three-line list below requires.
        assertEquals("cn", ReflectionHook.invokeHooked(TelephonyManager::class.java.getMethod("getNetworkCountryIso"), tm))

        // The list follows the call order, and the withheld device id is still logged with its
        // index. Empty messages are filtered out before comparing.
        assertEquals(
            listOf(
                SensitiveApi.GET_MAC_ADDRESS.message,
                SensitiveApi.GET_SECURE_ID.message + "name = android_id",
                SensitiveApi.GET_DEVICE_ID.message + "index = 0",
            ),
            logLines().filter { it.isNotEmpty() },
        )
    }
}

/*
 * Checks the telephony facade in SystemApiProxy. Operator, SIM and country answers go through an
 * installed handler that reads the device once and then serves its cache. Cell info is read only
 * once consent is given and fine location is granted. The phoneImp present when the test object is
 * made is put back after each test.
 */
package app.telephony

import android.Manifest
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import obbevio.ReflectionHook
import obbevio.SensitiveApi
import obbevio.SystemApiProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowLog
import privacy.PrivacyStatusHelper

@RunWith(RobolectricTestRunner::class)
class CachedTelephonyInfoTest {
    /**
     * The phoneImp present before the test. restore writes it back, so a handler set during a test
     * does not stay for the next one.
     */
    private val installed = SystemApiProxy.phoneImp

    @After
    fun restore() {
        SystemApiProxy.phoneImp = installed
    }

    @Test
    fun withTelephonyAnswersAreFetchedOnceThenServedFromCache() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val tm = app.getSystemService(TelephonyManager::class.java)!!
        val device = shadowOf(tm)
        device.setNetworkOperator("46000")
        device.setSimOperatorName("CMCC")
        device.setSimState(0, TelephonyManager.SIM_STATE_READY)
        device.setNetworkCountryIso("cn")
        // A fresh one of the handler the program installs at start, so no earlier cache interferes.
        ReflectionHook.setTelephonyHandler(CachedTelephonyInfo())

        // Reads all four values through the facade each time: three via SystemApiProxy helpers,
        // and the country through phoneImp directly.
        fun answers() = listOf(
            SystemApiProxy.getOperatorForPhone(tm),
            SystemApiProxy.getSimOperatorNameForPhone(tm),
            SystemApiProxy.getSimStateForIndex(tm, 0),
            SystemApiProxy.phoneImp.getNetworkCountryIso(tm),
        )
        assertEquals(listOf("46000", "CMCC", TelephonyManager.SIM_STATE_READY, "cn"), answers())

        device.setNetworkOperator("46001")
        device.setSimOperatorName("CUCC")
        device.setSimState(0, TelephonyManager.SIM_STATE_ABSENT)
        device.setNetworkCountryIso("us")
        // The device now reports other values for all four, yet the first answers come back
        // unchanged.
        assertEquals(listOf("46000", "CMCC", TelephonyManager.SIM_STATE_READY, "cn"), answers())
    }

    @Test
    fun cellInfoIsAskedForOnlyWithFineLocationAndAfterConsent() {
        val app = RuntimeEnvironment.getApplication()
        val tm = app.getSystemService(TelephonyManager::class.java)!!
        val cells = listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).build())
        shadowOf(tm).setAllCellInfo(cells)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is granted but consent has not been given, so the answer is an empty list.
        assertEquals(emptyList<Any>(), SystemApiProxy.getCellInfo(tm))

        PrivacyStatusHelper.setAgreed(true)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Consent without the permission also answers empty.
        assertEquals(emptyList<Any>(), SystemApiProxy.getCellInfo(tm))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only consent and fine location together return the device's cell list.
        assertEquals(cells, SystemApiProxy.getCellInfo(tm))
        // Each of the three calls through the facade is logged.
        assertEquals(3, ShadowLog.getLogsForTag("ApiLogger").count { it.msg == SensitiveApi.GET_ALL_CELL_INFO.message })
    }
}

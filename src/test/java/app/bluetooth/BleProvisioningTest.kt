/*
 * Drives the Bluetooth provisioning channel end to end, with a Dart-side player on one side and a
 * simulated peripheral on the other. Dart method calls go in. The tests then check the
 * peripheral's state and the callbacks the player records under each name. Before every test,
 * start() turns on Bluetooth and location and builds one peripheral that sees two networks. Most
 * tests then reach a linked state through scanAndConnect. A call's direct reply is checked apart
 * from its callbacks: scan, connection and network status results arrive as callbacks, not in the
 * reply.
 */
package app.bluetooth

import host.BlePeripheral
import host.DartPlayer
import host.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleProvisioningTest {
    private val mac = "A4:C1:38:5F:20:0B"
    private lateinit var peripheral: BlePeripheral
    private lateinit var dart: DartPlayer

    @Before
    fun start() {
        BlePeripheral.enableBluetoothAndLocation()
        peripheral = BlePeripheral("StoryBox-20B", mac, networks = listOf("Home-5G", "Garden"), version = "3.1.4")
        dart = DartPlayer()
    }

    /**
     * The scan is started before the peripheral advertises, and the idle step sits between the
     * advertisement and the connect call that names the peripheral's address.
     */
    private fun scanAndConnect() {
        dart.call("deviceToStartScanBlue")
        peripheral.advertise()
        DartPlayer.idle()
        dart.call("deviceToConnectBluetooth", mac)
    }

    @Test
    fun scanFindsPeripheralAndConnectReportsItsReply() {
        scanAndConnect()
        assertEquals(listOf(mapOf("name" to "StoryBox-20B", "mac" to mac)), dart.receivedOf("onDeviceScanBlue"))
        val connected = listOf(mapOf("status" to 1, "mac" to mac, "device" to mac))
        assertEquals(connected, dart.receivedOf("onDeviceConnectBlueStatus"))

        // A second connect call for another address while linked adds no status callback. The list
        // still holds the single connected entry, and the first link stays up.
        dart.call("deviceToConnectBluetooth", "00:11:22:33:44:55")
        assertEquals(connected, dart.receivedOf("onDeviceConnectBlueStatus"))
        assertTrue(peripheral.connected)
    }

    @Test
    fun wifiScanListsPeripheralNetworks() {
        scanAndConnect()
        dart.call("deviceToStartScanWifi")
        assertEquals(listOf(listOf("Home-5G", "Garden")), dart.receivedOf("onDeviceScanWifi"))
    }

    @Test
    fun configuredNetworkStatusIsOneOnlyForANetworkThePeripheralSees() {
        scanAndConnect()
        // No configuration pending: the status reply is ignored.
        dart.call("deviceToQueryConnectStatus")
        assertEquals(emptyList<Any?>(), dart.receivedOf("onDeviceConnectNetworkStatus"))

        // Garden is one of the peripheral's networks and answers status 1. Office is not, and
        // answers status 0. There is one callback per query, in call order.
        dart.call("deviceToConnectWifiInfo", mapOf("wifi_ssid" to "Garden", "wifi_password" to "tulips42"))
        dart.call("deviceToQueryConnectStatus")
        dart.call("deviceToConnectWifiInfo", mapOf("wifi_ssid" to "Office", "wifi_password" to "x"))
        dart.call("deviceToQueryConnectStatus")
        assertEquals(
            listOf(mapOf("status" to 1, "mac" to mac), mapOf("status" to 0, "mac" to mac)),
            dart.receivedOf("onDeviceConnectNetworkStatus")
        )
    }

    @Test
    fun bindMessagesReachPeripheral() {
        scanAndConnect()
        dart.call("deviceToShowBindingLoadImage")
        dart.call("deviceToShowBindingFailImage")
        dart.call("deviceToShowBindingSuccessImage")
        assertEquals(listOf("bindload", "bindfail", "bindsucc"), peripheral.bindMessages)
    }

    @Test
    fun everyDeviceCallIsAnsweredAndDisconnectEndsTheLink() {
        val calls = listOf(
            "deviceToStartScanBlue" to null, "deviceToStopScanBlue" to null, "deviceToConnectBluetooth" to mac,
            "deviceToStartScanWifi" to null, "deviceToStopScanWifi" to null,
            "deviceToConnectWifiInfo" to mapOf("wifi_ssid" to "Garden", "wifi_password" to "tulips42"),
            "deviceToQueryConnectStatus" to null, "deviceToShowBindingLoadImage" to null,
            "deviceToShowBindingFailImage" to null, "deviceToShowBindingSuccessImage" to null,
            "deviceToDisconnectBluetooth" to null
        )
        for ((method, arguments) in calls) {
            // The peripheral advertises while the scan from the first call is still running, ahead
            // of the connect call that comes next in the list.
            if (method == "deviceToStopScanBlue") peripheral.advertise()
            assertEquals(method, Reply("success", null), dart.call(method, arguments))
        }
        // deviceToDisconnectBluetooth, last in the list, drops the link. Destroying the
        // configuration afterwards still answers success.
        assertFalse(peripheral.connected)
        assertEquals(Reply("success", null), dart.call("deviceToDestroyConfigNet"))
    }

    @Test
    fun peripheralRefusingEveryMtuChangeIsReportedAsNotConnected() {
        // Unlike the shared peripheral, this one is built with acceptsMtu = false. Its connection
        // is reported with status 0 and an empty device, and it never counts as connected.
        val refusing = BlePeripheral("StoryBox-30C", "A4:C1:38:5F:30:0C", acceptsMtu = false)
        dart.call("deviceToStartScanBlue")
        refusing.advertise()
        DartPlayer.idle()
        dart.call("deviceToConnectBluetooth", refusing.mac)
        assertEquals(listOf(mapOf("status" to 0, "mac" to refusing.mac, "device" to "")), dart.receivedOf("onDeviceConnectBlueStatus"))
        assertFalse(refusing.connected)
    }

    @Test
    fun destroyConfigNetDisconnectsAndLaterWifiScanIsEmpty() {
        scanAndConnect()
        // Destroying the configuration closes the link. A Wi-Fi scan afterwards still sends one
        // callback, holding an empty list.
        dart.call("deviceToDestroyConfigNet")
        assertFalse(peripheral.connected)
        dart.call("deviceToStartScanWifi")
        assertEquals(listOf(emptyList<String>()), dart.receivedOf("onDeviceScanWifi"))
    }

    @Test
    fun lostConnectionReportsStatusZeroAndWifiScanAnswersEmpty() {
        scanAndConnect()
        // Powering off the linked peripheral yields a status-0 callback with an empty device as
        // the last connection report.
        peripheral.powerOff()
        DartPlayer.idle()
        assertEquals(mapOf("status" to 0, "mac" to mac, "device" to ""), dart.receivedOf("onDeviceConnectBlueStatus").last())
        dart.call("deviceToStartScanWifi")
        assertEquals(listOf(emptyList<String>()), dart.receivedOf("onDeviceScanWifi"))
    }
}

// Plays the BLE Wi-Fi provisioning peripheral for the start runner and the tests, on Robolectric's
// Bluetooth shadows: it advertises a name and a MAC to the app's scan, accepts the app's GATT
// connection with the service and characteristics named by bleconfig.GattUuids, answers the frames
// the app writes (format in stubs/bleclient/BleClient.kt) with notifications, and records what it
// was told.
package host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import bleconfig.GattUuids
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A provisioning peripheral within the app's reach. Make it after Robolectric has started (in a
 * test or the start runner), and call [enableBluetoothAndLocation] once before the app scans.
 *
 * @param name the name it advertises.
 * @param mac its Bluetooth address in upper case, e.g. "A4:C1:38:5F:20:0B"; also its answer to "getmac".
 * @param networks the Wi-Fi networks it sees: its answer to a Wi-Fi scan, and the only ones it joins.
 * @param version its version, its answer to a version request.
 * @param acceptsMtu false for one that refuses every MTU change.
 */
class BlePeripheral(
    val name: String,
    val mac: String,
    val networks: List<String> = emptyList(),
    val version: String = "1.0.0",
    val acceptsMtu: Boolean = true
) {
    /** The custom messages it received other than "getmac" (the bind messages), in order. */
    val bindMessages = ArrayList<String>()

    /** The network it joined after the last Wi-Fi configuration; null if that network is not one it sees. */
    var connectedSsid: String? = null
        private set

    /** Whether the app holds a GATT connection to it. */
    var connected = false
        private set

    private val main = Handler(Looper.getMainLooper())
    private val notifyCharacteristic =
        BluetoothGattCharacteristic(GattUuids.NOTIFY_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
            addDescriptor(BluetoothGattDescriptor(GattUuids.CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        }
    private val service = BluetoothGattService(GattUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(
            BluetoothGattCharacteristic(
                GattUuids.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE
            )
        )
        addCharacteristic(notifyCharacteristic)
    }
    private val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    private var gatt: BluetoothGatt? = null

    init {
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
    }

    /**
     * Sends one advertisement (its name, as the complete local name) to every scan the app is
     * running, and leaves it for scans started later. Run the main looper afterwards
     * (DartPlayer.idle()) so the app's reply reaches Dart.
     */
    fun advertise() {
        val nameBytes = name.toByteArray()
        val record = ScanRecord.parseFromBytes(byteArrayOf(2, 0x01, 0x06, (nameBytes.size + 1).toByte(), 0x09) + nameBytes)
        val result = ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** Ends the app's connection from its side, as when it is switched off. */
    fun powerOff() {
        gatt?.let { shadowOf(it).notifyDisconnection(mac) }
    }

    /** The app's connectGatt reached it: it offers its service and accepts the connection. */
    private fun accept(gatt: BluetoothGatt) {
        this.gatt = gatt
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notifyCharacteristic)
        shadow.gattCallback = Link(shadow.gattCallback)
        main.post { shadow.notifyConnection(mac) }
    }

    /** Its answer to a written frame, or null when it gives none. */
    private fun answer(frame: ByteArray): ByteArray? {
        val body = String(frame, 1, frame.size - 1)
        val fields = body.split('\u0000')
        return when (frame[0].toInt()) {
            1 -> if (body == "getmac") reply(1, mac) else {
                bindMessages.add(body)
                null
            }
            2 -> {
                connectedSsid = fields.getOrNull(1)?.takeIf { it in networks }
                null
            }
            3 -> reply(3, *networks.toTypedArray())
            4 -> reply(4, if (connectedSsid != null) "1" else "0", connectedSsid ?: "")
            5 -> reply(5, version)
            else -> null
        }
    }

    private fun reply(op: Int, vararg fields: String) =
        byteArrayOf(op.toByte(), 0) + fields.joinToString("\u0000").toByteArray()

    /** The radio between the app's GATT client and this peripheral. */
    @Suppress("DEPRECATION")
    private inner class Link(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            connected = newState == BluetoothProfile.STATE_CONNECTED
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(gatt, descriptor, status)

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) =
            app.onMtuChanged(gatt, mtu, if (acceptsMtu) status else BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val frame = characteristic.value.copyOf()
            app.onCharacteristicWrite(gatt, characteristic, status)
            val reply = answer(frame) ?: return
            main.post {
                if (connected) {
                    notifyCharacteristic.value = reply
                    app.onCharacteristicChanged(gatt, notifyCharacteristic, reply)
                }
            }
        }
    }

    companion object {
        /** Turns on the phone's Bluetooth and location, which the app's scan needs. */
        fun enableBluetoothAndLocation() {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
            val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
            shadowOf(locationManager).setLocationEnabled(true)
        }
    }
}

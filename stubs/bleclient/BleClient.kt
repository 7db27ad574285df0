// Stand-in for the BLE client library (bleclient, not served here): a GATT client of the Wi-Fi
// provisioning peripheral, working through Android's BluetoothGatt. It connects, hands every GATT
// event to the caller's gattCallback, discovers the service, finds the write and notify
// characteristics by GattUuids, enables notifications and reports onGattPrepared. Requests are
// frames written to the write characteristic; the peripheral's notifications are parsed into the
// clientCallback.
//
// Frame format (this stand-in's own): one opcode byte, then UTF-8 fields separated by a 0 byte.
// Written:  1 DATA payload | 2 CONFIG type, ssid, password | 3 SCAN | 4 STATUS | 5 VERSION
// Notified: the request's opcode, one status byte (0 = success), then
//           1 DATA payload | 3 SCAN ssid, ssid, ... | 4 STATUS "1"/"0" (connected), ssid | 5 VERSION version
package bleclient

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import bleconfig.GattUuids
import bleconfig.WriteRequest
import bleresponse.ScanResult
import bleresponse.StatusResponse
import bleresponse.VersionResponse

@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
class BleClient(private val context: Context, private val device: BluetoothDevice) {
    var gattCallback: BluetoothGattCallback? = null
    var clientCallback: BleClientCallback? = null

    /** Milliseconds a write may wait for its acknowledgement before onError(-4000). */
    var timeout = 0L

    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var closed = false

    /** The frame written and not yet acknowledged. */
    private var pending: ByteArray? = null
    private val handler = Handler(Looper.getMainLooper())
    private val writeTimeout = Runnable {
        pending = null
        clientCallback?.onError(this, -4000)
    }

    fun connect() {
        gatt = device.connectGatt(context, false, Callback())
    }

    /** Disconnects and releases the GATT; no callback follows. */
    fun close() {
        closed = true
        handler.removeCallbacks(writeTimeout)
        gatt?.disconnect()
        gatt?.close()
        gatt = null
    }

    fun requestMtu(mtu: Int) {
        gatt?.requestMtu(mtu)
    }

    fun writeData(data: ByteArray?) {
        if (data != null) {
            write(byteArrayOf(DATA) + data)
        }
    }

    fun sendRequest(request: WriteRequest) {
        write(frame(CONFIG, request.type.toString(), String(request.data ?: ByteArray(0)), request.password ?: ""))
    }

    fun startScan() {
        write(frame(SCAN))
    }

    fun requestStatus() {
        write(frame(STATUS))
    }

    fun readVersion() {
        write(frame(VERSION))
    }

    private fun frame(op: Byte, vararg fields: String) = byteArrayOf(op) + fields.joinToString("\u0000").toByteArray()

    private fun write(frame: ByteArray) {
        val gatt = gatt
        val characteristic = writeCharacteristic
        if (gatt == null || characteristic == null) {
            posted(frame, BluetoothGatt.GATT_FAILURE)
            return
        }
        pending = frame
        handler.postDelayed(writeTimeout, timeout)
        characteristic.value = frame
        if (!gatt.writeCharacteristic(characteristic)) {
            handler.removeCallbacks(writeTimeout)
            pending = null
            posted(frame, BluetoothGatt.GATT_FAILURE)
        }
    }

    /** A written frame's outcome: data and configuration are answered by it, the rest only when it failed. */
    private fun posted(frame: ByteArray, status: Int) {
        val callback = clientCallback ?: return
        when (frame[0]) {
            DATA -> callback.onDataPosted(this, status, frame.copyOfRange(1, frame.size))
            CONFIG -> callback.onConfigParamsPosted(this, status)
            SCAN -> if (status != 0) callback.onScanResult(this, status, emptyList())
            STATUS -> if (status != 0) callback.onDeviceStatus(this, status, StatusResponse(false, null, ""))
            VERSION -> if (status != 0) callback.onVersion(this, status, VersionResponse(""))
        }
    }

    private fun received(value: ByteArray) {
        val callback = clientCallback ?: return
        if (value.size < 2) {
            return
        }
        val status = value[1].toInt()
        val body = value.copyOfRange(2, value.size)
        val fields = String(body).split('\u0000')
        when (value[0]) {
            DATA -> callback.onDataReceived(this, status, body)
            SCAN -> callback.onScanResult(this, status, if (body.isEmpty()) emptyList() else fields.map { ScanResult(it) })
            STATUS -> callback.onDeviceStatus(
                this, status, StatusResponse(fields[0] == "1", fields.getOrNull(1), fields.joinToString(", "))
            )
            VERSION -> callback.onVersion(this, status, VersionResponse(fields[0]))
        }
    }

    private fun prepared(gatt: BluetoothGatt, status: Int) {
        clientCallback?.onGattPrepared(this, status, gatt)
    }

    private inner class Callback : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (closed) return
            gattCallback?.onConnectionStateChange(gatt, status, newState)
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    prepared(gatt, -4001)
                }
            } else {
                // The link is gone: later requests fail at once instead of waiting for an answer.
                writeCharacteristic = null
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (closed) return
            gattCallback?.onServicesDiscovered(gatt, status)
            if (status != BluetoothGatt.GATT_SUCCESS) return
            val service = gatt.getService(GattUuids.SERVICE_UUID) ?: return prepared(gatt, -4001)
            val write = service.getCharacteristic(GattUuids.WRITE_CHARACTERISTIC_UUID) ?: return prepared(gatt, -4002)
            val notify = service.getCharacteristic(GattUuids.NOTIFY_CHARACTERISTIC_UUID) ?: return prepared(gatt, -4003)
            val descriptor = notify.getDescriptor(GattUuids.CONFIG_DESCRIPTOR_UUID)
            if (descriptor == null || !gatt.setCharacteristicNotification(notify, true)) {
                return prepared(gatt, -4004)
            }
            writeCharacteristic = write
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            if (!gatt.writeDescriptor(descriptor)) {
                prepared(gatt, -4004)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (closed) return
            gattCallback?.onDescriptorWrite(gatt, descriptor, status)
            if (descriptor.uuid == GattUuids.CONFIG_DESCRIPTOR_UUID) {
                prepared(gatt, if (status == BluetoothGatt.GATT_SUCCESS) 0 else -4004)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (closed) return
            gattCallback?.onMtuChanged(gatt, mtu, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (closed) return
            handler.removeCallbacks(writeTimeout)
            val frame = pending
            pending = null
            gattCallback?.onCharacteristicWrite(gatt, characteristic, status)
            if (frame != null) {
                posted(frame, status)
            }
        }

        // The older form: Android calls it on every API level (from API 33 through the newer form).
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (closed) return
            if (characteristic.uuid == GattUuids.NOTIFY_CHARACTERISTIC_UUID) {
                received(characteristic.value)
            }
        }
    }

    private companion object {
        const val DATA: Byte = 1
        const val CONFIG: Byte = 2
        const val SCAN: Byte = 3
        const val STATUS: Byte = 4
        const val VERSION: Byte = 5
    }
}

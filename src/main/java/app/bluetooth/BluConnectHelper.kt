/*
 * Runs a Bluetooth LE provisioning session with one device through BleClient and reports the
 * results through the three callbacks passed in at construction. connect builds a fresh client and
 * attaches GattCallback and ClientCallback to it. When the client reports the GATT prepared with
 * status 0, a 512-byte MTU is requested, and on MTU success the string "getmac" is written with
 * dataType set to GET_MAC. The next data received is then reported to onConnectResult with code 1
 * and that data, while link failures report code 0. The outer methods and the callbacks share
 * dataType and ssid: sendData records what was written for onDataPosted and onDataReceived, and
 * configureWifi records the SSID that onDeviceStatus checks against.
 */
package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.text.TextUtils
import android.util.Log
import bleclient.BleClient
import bleclient.BleClientCallback
import bleconfig.GattUuids
import bleconfig.WriteRequest
import bleresponse.ScanResult
import bleresponse.StatusResponse
import bleresponse.VersionResponse
import java.util.Locale

/**
 * onConnectResult gets code 1 after the MAC reply and 0 on a disconnect or failure.
 * onNetworkStateChanged gets 1 or 0 with the device address. onWifiScanResult gets SSIDs, or an
 * empty list when there is no client or the scan fails.
 */
class BluConnectHelper(
    private val onConnectResult: (ConnectStatus) -> Unit,
    private val onNetworkStateChanged: (Int, String?) -> Unit,
    private val onWifiScanResult: (List<String>) -> Unit
) {
    /**
     * This is the last non-null device given to connect. Its address goes into every ConnectStatus
     * and network-state report, and disconnect does not clear it.
     */
    private var device: BluetoothDevice? = null
    /**
     * connect replaces this and disconnect sets it to null. Every call on it is a safe call, so
     * with no client nothing is sent to the device.
     */
    private var client: BleClient? = null
    /**
     * markConnected sets this on STATE_CONNECTED, and it is cleared on any GATT disconnect or
     * error status and on a -4000 client error.
     */
    @Volatile
    private var connected = false
    /**
     * startWifiScan sets this, and stopWifiScan and disconnect clear it.
     */
    @Volatile
    private var scanning = false
    /**
     * This holds the type of the last string written by sendData. onDataReceived looks for GET_MAC
     * to recognise the MAC reply and then clears it.
     */
    private var dataType: DataType? = null
    /**
     * This holds the SSID from the last configureWifi. onDeviceStatus ignores replies while it is
     * null and clears it after the first reply it handles, so each stored value leads to at most
     * one network-state report.
     */
    private var ssid: String? = null

    /**
     * With no client the caller gets an empty list at once. Otherwise the SSIDs arrive later
     * through ClientCallback.onScanResult.
     */
    fun startWifiScan() {
        if (client == null) {
            onWifiScanResult(emptyList())
            return
        }
        scanning = true
        client?.startScan()
    }

    fun stopWifiScan() {
        scanning = false
    }

    private fun onSetupComplete() {

    }

    /**
     * isNotification is accepted, but every message goes to Log.d under TAG.
     */
    private fun logMessage(message: String, isNotification: Boolean) {
        Log.d(TAG, message)
    }

    /**
     * A null device is ignored and leaves the current client in place. Otherwise the old client is
     * closed before the new one is built. Both callbacks and a timeout value of 10000 are set
     * before connect is called.
     */
    fun connect(context: Context, device: BluetoothDevice?) {
        if (device == null) {
            return
        }
        this.device = device
        client?.close()
        client = null
        client = BleClient(context, device)
        client?.gattCallback = GattCallback()
        client?.clientCallback = ClientCallback()
        client?.timeout = 10000L
        client?.connect()
    }

    /**
     * The SSID is stored before the request is sent so that a later status reply can be checked
     * against it. The request carries type 1, the SSID as UTF-8 bytes (null when ssid is null) and
     * the password as given.
     */
    fun configureWifi(ssid: String?, password: String?) {
        this.ssid = ssid

        val request = WriteRequest()
        request.type = 1
        request.data = ssid?.toByteArray()
        request.password = password
        client?.sendRequest(request)
    }

    /**
     * disconnect keeps device and dataType and does not touch connected; only the callbacks change
     * that flag.
     */
    fun disconnect() {
        client?.close()
        client = null
        scanning = false
        ssid = null
    }

    fun readDeviceVersion() {
        client?.readVersion()
    }

    fun resetState() {

    }

    private fun markConnected() {
        connected = true
    }

    private fun markDisconnected() {
        connected = false
    }

    /**
     * Null or empty strings are dropped without changing dataType. Otherwise the type is recorded
     * before the write, and it is recorded even when there is no client and nothing is written.
     */
    private fun sendData(dataStr: String?, dataType: DataType) {
        if (TextUtils.isEmpty(dataStr)) {
            return
        }
        this.dataType = dataType
        client?.writeData(dataStr?.toByteArray())
    }

    fun requestDeviceStatus() {
        client?.requestStatus()
    }

    /**
     * The three bind methods write fixed strings whose types are never GET_MAC, so replies to them
     * never reach onConnectResult. Calling one while the MAC reply is pending replaces GET_MAC,
     * and that reply is then not reported.
     */
    fun sendBindFail() {
        sendData("bindfail", DataType.BIND_FAIL)
    }

    fun sendBindLoad() {
        sendData("bindload", DataType.BIND_LOAD)
    }

    fun sendBindSuccess() {
        sendData("bindsucc", DataType.BIND_SUCCESS)
    }

    /**
     * The suppression covers the gatt calls made without a permission check in this class.
     */
    @SuppressLint("MissingPermission")
    inner class GattCallback : BluetoothGattCallback() {
        /**
         * The flag belongs to one GattCallback instance, and connect creates a new instance, so
         * each connection gets one fallback attempt.
         */
        private var mtuFallbackRequested = false

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val address = gatt.device.address
            // A connect alone reports nothing to onConnectResult; success (code 1) is reported
            // only once the MAC reply arrives.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        markConnected()
                        logMessage(String.format("Connected %s", address), false)
                    }
                    // The gatt is closed before code 0 is reported with an empty MAC. A
                    // non-success status takes the else branch below even when newState is
                    // STATE_CONNECTED.
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        gatt.close()
                        markDisconnected()
                        logMessage(String.format("Disconnected %s", address), false)
                        onConnectResult(ConnectStatus(0, device?.address, ""))
                    }
                    else -> {}
                }
            } else {
                gatt.close()
                markDisconnected()
                logMessage(
                    String.format(
                        Locale.ENGLISH,
                        "Disconnect %s, status=%d",
                        address,
                        status
                    ), false
                )
                onConnectResult(ConnectStatus(0, device?.address, ""))
            }
        }

        /**
         * Only a failed discovery is acted on here, by disconnecting; a successful one needs no
         * action in this callback.
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                logMessage(
                    String.format(
                        Locale.ENGLISH,
                        "Discover services error status %d",
                        status
                    ), false
                )
            }
        }

        /**
         * This only logs whether enabling notifications on the notify characteristic succeeded.
         */
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid == GattUuids.CONFIG_DESCRIPTOR_UUID) {
                if (descriptor.characteristic.uuid == GattUuids.NOTIFY_CHARACTERISTIC_UUID) {
                    logMessage(
                        String.format(Locale.ENGLISH, "Set notification enable %s", if (status == BluetoothGatt.GATT_SUCCESS) " complete" else " failed"),
                        false
                    )
                }
            }
        }

        /**
         * A failed write drops the link instead of retrying it.
         */
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                val action =
                    String.format(Locale.ENGLISH, "WriteChar error status %d", status)
                logMessage(action, false)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logMessage(String.format(Locale.ENGLISH, "Set mtu complete, mtu=%d ", mtu), false)
                // The MAC is requested only after the MTU is settled, so the request goes out with
                // the negotiated size in place.
                sendData("getmac", DataType.GET_MAC)
            } else {
                // On a first failure a 20-byte MTU is requested instead, and its result arrives back
                // in this callback. If that fails too, the link is dropped and the failure reaches
                // the caller through onConnectionStateChange.
                if (mtuFallbackRequested) {
                    gatt.disconnect()
                } else {
                    mtuFallbackRequested = true
                    client?.requestMtu(20)
                }
                logMessage(
                    String.format(
                        Locale.ENGLISH,
                        "Set mtu failed, mtu=%d, status=%d",
                        mtu,
                        status
                    ), false
                )
            }
            // This runs after every MTU result, including a first failure whose 20-byte request is
            // still pending.
            onSetupComplete()
        }
    }

    /**
     * Only GET_MAC changes how replies are handled; the bind types only show up in log lines.
     */
    enum class DataType {
        BIND_LOAD, BIND_SUCCESS, BIND_FAIL, GET_MAC
    }

    /**
     * Turns the client's replies into the three constructor callbacks, using the shared dataType
     * and ssid.
     */
    private inner class ClientCallback : BleClientCallback() {
        /**
         * Status 0 means success. The SSIDs keep the order of the results with duplicates
         * included, so three results give three entries. Any other status gives an empty list.
         */
        override fun onScanResult(client: BleClient, status: Int, results: List<ScanResult>) {
            if (status == 0) {
                val ssidList = ArrayList<String>()
                val builder = StringBuilder()
                builder.append("Receive device scan result:\n")
                for (result in results) {
                    builder.append(result.toString()).append("\n")
                    ssidList.add(result.ssid)
                }
                logMessage(builder.toString(), true)
                onWifiScanResult(ssidList)
            } else {
                onWifiScanResult(emptyList())
                logMessage("Device scan result error, code=$status", false)
            }
        }

        /**
         * The report is 1 only when the device says it is connected and names the stored SSID. For
         * example, with "home" stored, a reply of "home" and connected gives 1, while "guest"
         * gives 0. The local connected shadows the field and leaves it unchanged. The report goes
         * out before status is checked, so an error status is still reported.
         */
        override fun onDeviceStatus(client: BleClient, status: Int, response: StatusResponse) {
            if (ssid == null) {
                return
            }

            val connected = response.ssid == ssid && response.isConnected
            onNetworkStateChanged(if (connected) 1 else 0, device?.address)
            ssid = null

            if (status == 0) {
                logMessage(
                    String.format(
                        "Receive device status response:\n%s",
                        response.payload
                    ), true
                )
            } else {
                logMessage("Device status response error, code=$status", false)
            }
        }

        override fun onVersion(client: BleClient, status: Int, response: VersionResponse) {
            if (status == 0) {
                logMessage(String.format("Receive device version: %s", response.version), true)
            } else {
                logMessage("Device version error, code=$status", false)
            }
        }

        /**
         * Only -4000 and 11 get extra handling, and other codes are only logged. After -4000 the
         * client passed in is closed and marked disconnected, but onConnectResult is not called.
         */
        override fun onError(client: BleClient, errCode: Int) {
            logMessage(String.format(Locale.ENGLISH, "Receive error code %d", errCode), false)
            when (errCode) {
                // gatt write timeout
                -4000 -> {
                    logMessage("Gatt write timeout", false)
                    client.close()
                    markDisconnected()
                }
                11 -> logMessage("Scan failed, please retry later", false)
            }
        }

        /**
         * Status 0 starts MTU negotiation, which continues in onMtuChanged, and any other status
         * drops the link. If requestMtu returns false, no MTU callback follows, so "getmac" is not
         * sent and no code 1 result arrives.
         */
        override fun onGattPrepared(client: BleClient, status: Int, gatt: BluetoothGatt) {
            when (status) {
                -4001 -> {
                    gatt.disconnect()
                    logMessage("Discover service failed", false)
                }
                -4002 -> {
                    gatt.disconnect()
                    logMessage("Get write characteristic failed", false)
                }
                -4003 -> {
                    gatt.disconnect()
                    logMessage("Get notification characteristic failed", false)
                }
                -4004 -> {
                    gatt.disconnect()
                    logMessage("Open notify function failed", false)
                }
                0 -> {
                    logMessage("Discover service and characteristics success", false)
                    val mtu = 512
                    if (!gatt.requestMtu(mtu)) {
                        logMessage(String.format(Locale.ENGLISH, "Request mtu %d failed", mtu), false)
                        onSetupComplete()
                    }
                }
                else -> {
                    gatt.disconnect()
                    logMessage("onGattPrepared unknown status", false)
                }
            }
        }

        override fun onSecurityNegotiated(client: BleClient, status: Int) {
            if (status == 0) {
                logMessage("Negotiate security complete", false)
            } else {
                logMessage("Negotiate security failed，" + " code=$status", false)
            }
        }

        /**
         * This only logs, and a failed post does not reach onNetworkStateChanged.
         */
        override fun onConfigParamsPosted(client: BleClient, status: Int) {
            if (status == 0) {
                logMessage("Post configure params complete", false)
            } else {
                logMessage("Post configure params failed, code=$status", false)
            }
        }

        /**
         * dataType is read but not cleared here, so after a failed "getmac" post the next data
         * received is still treated as the MAC.
         */
        override fun onDataPosted(client: BleClient, status: Int, data: ByteArray) {
            val dataStr = String(data)
            val sentType = dataType
            if (status == 0) {
                logMessage(String.format("Post data %s %s - 类型 %s", dataStr, "complete", sentType), false)
            } else {
                logMessage(String.format("Post data %s %s - 类型 %s", dataStr, "failed", sentType), false)
            }
        }

        override fun onDataReceived(client: BleClient, status: Int, data: ByteArray) {
            if (status == 0) {
                val dataStr = String(data)
                val sentType = dataType
                // dataType is cleared after the MAC reply, so later messages are not reported as
                // the MAC.
                if (sentType == DataType.GET_MAC) {
                    dataType = null
                    onConnectResult(ConnectStatus(1, device?.address, dataStr))
                }
                logMessage(String.format("Receive custom data:\n%s", dataStr), true)
            } else {
                // An error reply to "getmac" reports code 0 using the two-argument ConnectStatus
                // form.
                if (dataType == DataType.GET_MAC) {
                    dataType = null
                    onConnectResult(ConnectStatus(0, device?.address))
                }
                logMessage("Receive custom data error, code=$status", false)
            }
        }
    }

    companion object {
        /**
         * This is the tag for every line logMessage writes.
         */
        const val TAG = "BluConnectHelper"
    }

}

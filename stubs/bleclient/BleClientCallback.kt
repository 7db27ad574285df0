// Stand-in for the BLE client library (bleclient, not served here): what BleClient reports. A
// status of 0 is success; any other value is the failure's code.
package bleclient

import android.bluetooth.BluetoothGatt
import bleresponse.ScanResult
import bleresponse.StatusResponse
import bleresponse.VersionResponse

abstract class BleClientCallback {
    /**
     * 0 once the service, both characteristics and notifications are ready; -4001 no service,
     * -4002 no write characteristic, -4003 no notify characteristic, -4004 notifications not enabled.
     */
    open fun onGattPrepared(client: BleClient, status: Int, gatt: BluetoothGatt) {}

    /** This stand-in negotiates no security, so it never calls this. */
    open fun onSecurityNegotiated(client: BleClient, status: Int) {}

    open fun onConfigParamsPosted(client: BleClient, status: Int) {}

    open fun onDataPosted(client: BleClient, status: Int, data: ByteArray) {}

    open fun onDataReceived(client: BleClient, status: Int, data: ByteArray) {}

    open fun onScanResult(client: BleClient, status: Int, results: List<ScanResult>) {}

    open fun onDeviceStatus(client: BleClient, status: Int, response: StatusResponse) {}

    open fun onVersion(client: BleClient, status: Int, response: VersionResponse) {}

    /** -4000: a write was not acknowledged within the client's timeout. */
    open fun onError(client: BleClient, errCode: Int) {}
}

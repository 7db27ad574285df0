// Stand-in for the BLE client library's configuration (bleconfig, not served here): the Wi-Fi
// settings that BleClient.sendRequest writes to the peripheral.
package bleconfig

class WriteRequest {
    var type = 0
    /** The SSID's bytes. */
    var data: ByteArray? = null
    var password: String? = null
}

// Stand-in for the BLE client library's responses (bleresponse, not served here): one network of
// the peripheral's Wi-Fi scan.
package bleresponse

data class ScanResult(val ssid: String)

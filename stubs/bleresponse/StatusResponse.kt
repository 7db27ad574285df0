// Stand-in for the BLE client library's responses (bleresponse, not served here): the peripheral's
// Wi-Fi status; payload is the reply as text.
package bleresponse

class StatusResponse(val isConnected: Boolean, val ssid: String?, val payload: String)

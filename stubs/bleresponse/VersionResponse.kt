// Stand-in for the BLE client library's responses (bleresponse, not served here): the peripheral's
// version.
package bleresponse

class VersionResponse(val version: String)

// Stand-in for the BLE client library's configuration (bleconfig, not served here): the GATT
// service of the provisioning peripheral, its write and notify characteristics, and the standard
// client characteristic configuration descriptor that switches notifications on.
package bleconfig

import java.util.UUID

object GattUuids {
    val SERVICE_UUID: UUID = UUID.fromString("5d3b0001-8f4e-4a52-b1c7-2e9a6f0c4d18")
    val WRITE_CHARACTERISTIC_UUID: UUID = UUID.fromString("5d3b0002-8f4e-4a52-b1c7-2e9a6f0c4d18")
    val NOTIFY_CHARACTERISTIC_UUID: UUID = UUID.fromString("5d3b0003-8f4e-4a52-b1c7-2e9a6f0c4d18")
    val CONFIG_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}

package app.bluetooth

/**
 * status is a plain Int code; mac and device default to null.
 */
data class BlueConnectStatus(
    var status: Int, //连接状态
    var mac: String? = null, //mac地址
    var device: String? = null //设备名称
)

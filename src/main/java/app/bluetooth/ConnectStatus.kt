package app.bluetooth

/**
 * statusCode is a plain Int code; macAddress and deviceInfo default to null.
 */
data class ConnectStatus(
    var statusCode: Int, //连接状态
    var macAddress: String? = null, //mac地址
    var deviceInfo: String? = null //设备名称
)

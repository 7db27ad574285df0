package app.bluetooth

/**
 * Blu扫描结果
 */
data class ScanDevice(
    var deviceName: String? = null,//名称
    var address: String? = null	//mac地址
)

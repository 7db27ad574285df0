package app.bluetooth

/**
 * Blu扫描结果
 */
data class BlueScan(
    var name: String? = null,//名称
    var mac: String? = null	//mac地址
)

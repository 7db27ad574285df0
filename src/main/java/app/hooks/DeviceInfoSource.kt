package app.hooks

/**
 * Device identifiers read without a TelephonyManager at hand. Declared as Kotlin properties so a
 * Kotlin handler can override them as properties while Java handlers implement the getters.
 */
interface DeviceInfoSource {
    val defaultDeviceId: String?
    val defaultSubscriberId: String?
    val defaultSimOperator: String?
}

// Stand-in for the Flutter embedding (io.flutter, not served here): a call from Dart, with only
// the members this app reads.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /** The arguments themselves, cast to what the caller expects. */
    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T? = arguments as T?

    /** One value of a map argument; null when the arguments are not a map. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

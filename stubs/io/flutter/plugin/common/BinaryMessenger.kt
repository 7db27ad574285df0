// Stand-in for the Flutter embedding (io.flutter, not served here). The messenger delivers a call
// from the Dart side to the handler registered under that channel name, and hands every call the
// app makes to Dart to whoever plays Dart (the start runner or a test); calls made before anyone
// plays Dart wait for it, as the engine keeps them until Dart listens.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val pending = ArrayList<Pair<String, MethodCall>>()

    /** Whoever plays Dart: receives each call the app makes to Dart, with its channel name. */
    var dartSide: ((channel: String, call: MethodCall) -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                val waiting = pending.toList()
                pending.clear()
                waiting.forEach { (channel, call) -> value(channel, call) }
            }
        }

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun sendToDart(channel: String, call: MethodCall) {
        dartSide?.invoke(channel, call) ?: pending.add(channel to call)
    }

    /** A call from the Dart side; a channel with no handler answers notImplemented. */
    fun callFromDart(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

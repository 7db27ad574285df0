package app.channel

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter 到 Android 的消息传递
 */
interface ChannelHandler {
    /**处理消息的回调*/
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

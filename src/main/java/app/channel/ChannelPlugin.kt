package app.channel

import io.flutter.embedding.engine.FlutterEngine

/**
 * 通道实现需要实现的接口.
 *
 */
interface ChannelPlugin {
    /**通道与FlutterEngine绑定*/
    fun attachToEngine(flutterEngine: FlutterEngine)

    /**通道创建回调*/
    fun onCreate()

    /**通道销毁回调*/
    fun onDestroy()

    /**native调用Dart*/
    fun invoke(action: String, arguments: String?)

}

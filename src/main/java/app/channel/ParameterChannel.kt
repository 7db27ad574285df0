/*
 * Answers Dart's requests for device and package parameters over a method channel. attachToEngine
 * must run first: it creates the channel and registers this object as its handler, after which
 * onMethodCall maps each method name to a lookup and replies through the Result. The OAID lookup
 * suspends, so emit runs it in the activity's lifecycle coroutine scope and replies later; the
 * other lookups reply at once.
 */
package app.channel

import android.content.Context
import androidx.lifecycle.lifecycleScope
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch
import identity.DeviceInfo
import identity.OaidHelper
import appchannel.PackageChannelHelper

/**
 * 用于Dart调用Native获取一些参数
 *
 */
class ParameterChannel(private val activity: FlutterActivity) : ChannelPlugin, MethodChannel.MethodCallHandler {
    /**
     * The activity serves as the Context for the lookups that need one.
     */
    private val context: Context
        get() = activity

    companion object {
        /**通道名称*/
        const val CHANNEL_NAME = "cn.albevex.ai_story:parameter"

        const val METHOD_GET_OAID = "getOaid"
        const val METHOD_GET_DEVICE_ID = "getDeviceId"
        const val METHOD_GET_MAC_ADDRESS = "getMacAddress"
        const val METHOD_GET_ANDROID_ID = "getAndroidId"
        const val METHOD_GET_PACKAGE_CHANNEL = "getPackageChannel"
        const val METHOD_GET_ANDROID_MODEL = "getAndroidModel"
        const val METHOD_GET_ANDROID_VENDOR = "getAndroidVendor"
        const val METHOD_GET_ANDROID_VERSION = "getAndroidVersion"
    }

    /**
     * Null until attachToEngine runs, so invoke does nothing before then.
     */
    private var channel: MethodChannel? = null

    override fun attachToEngine(flutterEngine: FlutterEngine) {
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
        channel?.setMethodCallHandler(this)
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun invoke(action: String, arguments: String?) {
        channel?.invokeMethod(action, arguments)
    }

    /**
     * Unknown method names get notImplemented, so the Dart side sees a missing-implementation
     * error rather than a null reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_GET_OAID -> {
                emit(result) { OaidHelper.getOaid(context) }
            }

            METHOD_GET_DEVICE_ID -> {
                result.success(DeviceInfo.getDeviceId(context))
            }

            METHOD_GET_MAC_ADDRESS -> {
                result.success(DeviceInfo.getMacAddress())
            }

            METHOD_GET_ANDROID_ID -> {
                result.success(DeviceInfo.getAndroidId(context))
            }

            METHOD_GET_ANDROID_VERSION -> {
                result.success(DeviceInfo.getOsVersion())
            }

            METHOD_GET_PACKAGE_CHANNEL -> {
                result.success(PackageChannelHelper.getChannel(context))
            }

            METHOD_GET_ANDROID_MODEL -> {
                result.success(DeviceInfo.getModel())
            }

            METHOD_GET_ANDROID_VENDOR -> {
                result.success(DeviceInfo.getBrand())
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Replies with the block's value only after it completes; if the activity's lifecycle scope is
     * cancelled first, the coroutine is cancelled and the reply may never be sent.
     */
    private fun <T> emit(result: MethodChannel.Result, block: suspend () -> T) {
        activity.lifecycleScope.launch {
            val value = block.invoke()
            result.success(value)
        }
    }

}

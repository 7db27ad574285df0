/*
 * Bridges a Flutter activity to native Android features over one MethodChannel: screenshot
 * blocking, BLE device scanning and connection, Wi‑Fi provisioning of a connected device, push
 * setup, one-key login, privacy consent and assorted device queries. Dart calls arrive in
 * onMethodCall, which answers the ones it knows and passes the rest to the speech, TTS and media
 * sub-handlers in turn. Native events travel the other way: BleScanner and BluConnectHelper
 * callbacks are turned into maps and posted on the UI thread, and EventBus push events are
 * forwarded through the channel. attachToEngine must run before any outgoing call can reach Dart,
 * and onCreate/onDestroy bracket the EventBus registration and the Bluetooth resources.
 */
package app.channel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import app.bluetooth.BleScanner
import app.bluetooth.BluConnectHelper
import app.bluetooth.ConnectStatus
import app.bluetooth.ScanDevice
import app.speech.SpeechRecognitionBridge
import app.tts.SpeechMethodHandler
import cn.albevex.aistory.media.MediaPlaybackBridge
import cn.albevex.aistory.model.WifiInfoBean
import com.blankj.utilcode.util.DeviceUtils
import identity.ActivityRegistrar
import identity.GsonHelper
import identity.OneKeyLoginHelper
import identity.PluginRegistrar
import utils.PushHelper
import utils.RootChecker
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import privacy.PrivacyStatusHelper
import event.ClientIdEvent
import event.MessageEvent
import push.PushManager

class AiStoryChannel(private val activity: FlutterActivity) : ChannelPlugin, MethodChannel.MethodCallHandler {

    /**
     * Stays null until attachToEngine runs, so every outgoing invokeMethod uses a null-safe call
     * and events raised before attachment are silently dropped.
     */
    private var channel: MethodChannel? = null

    private val context: Context = activity

    private val asrHandler = SpeechRecognitionBridge()
    private val ttsHandler = SpeechMethodHandler()
    private val mediaHandler = MediaPlaybackBridge()

    /**
     * Order matters for unknown calls: any() stops at the first handler that returns true, so ASR
     * is tried before TTS, and TTS before media.
     */
    private val handlers: List<ChannelHandler> = listOf(asrHandler, ttsHandler, mediaHandler)

    /**
     * Each device the scanner reports is forwarded to Dart as an onDeviceScanBlue event with its
     * name and MAC address.
     */
    private val bleScanner = BleScanner { scanDevice -> sendBlueScanResult(scanDevice) }

    /**
     * The three callbacks map connection results, device network state and Wi‑Fi SSID lists onto
     * the onDeviceConnectBlueStatus, onDeviceConnectNetworkStatus and onDeviceScanWifi events.
     */
    private val connectHelper: BluConnectHelper = BluConnectHelper(
        onConnectResult = { result -> handleBlueConnectResult(result) },
        onNetworkStateChanged = { code, info -> sendConnectStatus(code, info) },
        onWifiScanResult = { ssids -> sendWifiListResult(ssids) }
    )

    private fun handleBlueConnectResult(result: ConnectStatus) {
        // Null MAC or device info becomes an empty string, because postBlueConnectStatus takes a
        // Map<String, Any> that cannot hold nulls.
        val data = mapOf(
            "status" to result.statusCode,
            "mac" to (result.macAddress ?: ""),
            "device" to (result.deviceInfo ?: "")
        )
        postBlueConnectStatus(data)
    }

    private fun sendConnectStatus(code: Int, info: String?) {
        // The info string is sent under the "mac" key; a null becomes "", so Dart always receives
        // a String there.
        val data = mapOf(
            "status" to code,
            "mac" to (info ?: "")
        )
        postNetworkStatus(data)
    }

    private fun sendWifiListResult(result: List<String>) {
        postWifiScanResult(result)
    }

    private fun sendBlueScanResult(result: ScanDevice) {
        // hashMapOf of String pairs produces the HashMap<String, String> that postBlueScanResult
        // requires; a null name or address becomes "".
        val data = hashMapOf(
            "name" to (result.deviceName ?: ""),
            "mac" to (result.address ?: "")
        )
        postBlueScanResult(data)
    }


    override fun attachToEngine(flutterEngine: FlutterEngine) {
        // The sub-handlers are attached to the same channel instance, so their events go out under
        // the same channel name as this class's own events.
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, APP_PACKAGE_CHANNEL).also { methodChannel ->
            methodChannel.setMethodCallHandler(this)
            asrHandler.attach(activity, methodChannel)
            ttsHandler.attach(activity, methodChannel)
            mediaHandler.attach(activity, methodChannel)
        }
    }

    override fun invoke(action: String, arguments: String?) {
        // Arguments are passed as a plain String. If the engine is not attached yet, the call does
        // nothing.
        channel?.invokeMethod(action, arguments)
    }

    /**
     * Replies asynchronously. The block runs in the activity's lifecycleScope, and its return
     * value is passed to result.success once it finishes. If the activity is destroyed first, the
     * coroutine is cancelled and Dart never receives a reply.
     */
    fun <T> runSuspendResult(result: MethodChannel.Result, block: suspend () -> T) {
        activity.lifecycleScope.launch {
            val r = block.invoke()
            result.success(r)
        }
    }

    override fun onCreate() {
        // Registration lets the two @Subscribe onPushEvent methods receive events; onDestroy must
        // unregister, or EventBus keeps a reference to this object and the activity.
        EventBus.getDefault().register(this)
        bleScanner.init()
        connectHelper.resetState()
    }

    override fun onDestroy() {
        // Unregistering first stops push events from reaching the channel while the sub-handlers
        // and Bluetooth objects are being torn down.
        EventBus.getDefault().unregister(this)
        asrHandler.detach()
        ttsHandler.detach()
        mediaHandler.detach()
        bleScanner.release()
        connectHelper.disconnect()
    }

    /**
     * Every branch replies exactly once, either directly, through runSuspendResult, or, for
     * unknown names, through a sub-handler or notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            DISABLE_SCREENSHOT -> {
                ActivityRegistrar.disableScreenshot(activity)
                result.success(null)
            }

            ENABLE_SCREENSHOT -> {
                ActivityRegistrar.enableScreenshot(activity)
                result.success(null)
            }

            UPDATE_APP -> {
                result.success(null)
            }

            DEVICE_TO_CONNECT_WIFI_INFO -> {
                (call.arguments<Map<String, Any?>>()).let {
                    // The argument map is serialised to JSON and parsed back to turn it into a
                    // WifiInfoBean. A null bean skips Wi‑Fi configuration, but Dart still gets a
                    // success.
                    val wifiInfo = GsonHelper.fromJson(
                        GsonHelper.toJson(it), WifiInfoBean::class.java
                    )
                    if (wifiInfo != null) {
                        connectHelper.configureWifi(wifiInfo.wifiSsid, wifiInfo.password)
                    }
                }
                result.success(null)
            }

            hasRootAccess -> runSuspendResult(result) {
                RootChecker.hasRootAccess()
            }

            getAndroidEnvDir -> {
                // Returns the standard directory name constants, such as "Pictures", not absolute
                // paths; Dart must resolve them against a storage root itself.
                result.success(
                    hashMapOf(
                        "pictures" to Environment.DIRECTORY_PICTURES,
                        "dcim" to Environment.DIRECTORY_DCIM,
                        "music" to Environment.DIRECTORY_MUSIC,
                        "movies" to Environment.DIRECTORY_MOVIES,
                        "downloads" to Environment.DIRECTORY_DOWNLOADS
                    )
                )
            }

            deviceToDestroyConfigNet -> {
                // Performs the same disconnect as deviceToDisconnectBluetooth.
                connectHelper.disconnect()
                result.success(null)
            }

            getAppVersionName -> {
                result.success("2.0.3")
            }

            deviceToConnectBluetooth -> {
                // The argument is expected to be the device MAC as a String; any other type is
                // cast to null before findDevice looks it up. Success is returned right away, and
                // the outcome arrives later as an onDeviceConnectBlueStatus event.
                connectHelper.connect(context, bleScanner.findDevice(call.arguments as? String))
                result.success(null)
            }

            deviceToDisconnectBluetooth -> {
                connectHelper.disconnect()
                result.success(null)
            }

            deviceToShowBindingLoadImage -> {
                connectHelper.sendBindLoad()
                result.success(null)
            }

            deviceToShowBindingFailImage -> {
                connectHelper.sendBindFail()
                result.success(null)
            }

            deviceToShowBindingSuccessImage -> {
                connectHelper.sendBindSuccess()
                result.success(null)
            }

            deviceToQueryConnectStatus -> {
                connectHelper.requestDeviceStatus()
                result.success(null)
            }

            deviceToStartScanBlue -> {
                // Only starts the scan. Each device found is pushed through the bleScanner
                // callback as a separate onDeviceScanBlue event.
                bleScanner.startScan(context)
                result.success(null)
            }

            deviceToStopScanBlue -> {
                bleScanner.stopScan()
                result.success(null)
            }

            deviceToStartScanWifi -> {
                // SSID lists come back through the onWifiScanResult callback as onDeviceScanWifi
                // events, not in this reply.
                connectHelper.startWifiScan()
                result.success(null)
            }

            deviceToStopScanWifi -> {
                connectHelper.stopWifiScan()
                result.success(null)
            }

            initPush -> {
                PushManager.init(context)
                result.success(null)
            }

            isHarmonyOS -> {
                result.success(PushHelper.isHarmonyOs())
            }

            getPushManufacturers -> {
                result.success(PushHelper.manufacturers())
            }

            getPushPlatformType -> {
                result.success(PushHelper.platformType())
            }

            shanYanInit -> runSuspendResult(result) {
                OneKeyLoginHelper.initSdk(context)
            }

            shanYanGetPhoneNumber -> runSuspendResult(result) {
                OneKeyLoginHelper.getPhoneInfo()
            }

            shanYanLogin -> runSuspendResult(result) {
                OneKeyLoginHelper.getLoginToken(context)
            }

            loginStateChanged -> result.success(null)
            // The answer is the string "1" when notifications are enabled and "0" otherwise, not a
            // boolean.
            getNoticeStatus -> result.success(NotificationManagerCompat.from(context).areNotificationsEnabled().let { if (it) "1" else "0" })
            deviceStatusIsTablet -> result.success(DeviceUtils.isTablet())
            getPrivacyStatus -> {
                result.success(PrivacyStatusHelper.status())
            }

            onPrivacyStatusChanged -> {
                // A missing or non-Boolean argument counts as refusal.
                setPrivacyAgreed(call.arguments as? Boolean ?: false)
                result.success(null)
            }

            rateApp -> {
                openAppMarket()
                result.success(null)
            }

            else -> {
                // Let the sub-handlers try the call before reporting it as unknown
                if (!handlers.any { it.onMethodCall(call, result) }) {
                    // Reached only when every sub-handler returned false; a handler that returns
                    // true is responsible for replying itself.
                    result.notImplemented()
                }
            }
        }
    }

    /**
     * EventBus delivers on the main thread here, so the channel can be called directly without
     * runOnUiThread. Which overload runs depends on the posted event's type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushEvent(event: MessageEvent) {
        channel?.invokeMethod(onPushSlience, event.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushEvent(event: ClientIdEvent) {
        // The client id reaches Dart as a map under the "cid" key.
        channel?.invokeMethod(setPushInfo, hashMapOf("cid" to event.clientId))
    }

    /**
     * The four post methods hop to the UI thread because Flutter requires MethodChannel calls to
     * be made on the platform main thread, and callers may be on any thread.
     */
    fun postBlueConnectStatus(data: Map<String, Any>) {
        activity.runOnUiThread {
            channel?.invokeMethod(onDeviceConnectBlueStatus, data)
        }
    }

    fun postNetworkStatus(data: Map<String, Any>) {
        activity.runOnUiThread {
            channel?.invokeMethod(onDeviceConnectNetworkStatus, data)
        }
    }

    fun postBlueScanResult(data: HashMap<String, String>) {
        activity.runOnUiThread {
            channel?.invokeMethod(onDeviceScanBlue, data)
        }
    }
    fun postWifiScanResult(data: List<String>) {
        activity.runOnUiThread {
            channel?.invokeMethod(onDeviceScanWifi, data)
        }
    }

    fun setPrivacyAgreed(isAgree: Boolean) {
        // The choice is always stored, but plugin initialisation happens only on agreement.
        // Passing false later does not undo an earlier init, and passing true twice calls init
        // twice.
        PrivacyStatusHelper.setAgreed(isAgree)
        if (isAgree) {
            PluginRegistrar.init(activity, activity.application)
        }
    }

    fun openAppMarket() {
        val uri = Uri.parse("market://details?id=${context.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // If no activity handles the market URI, the exception is swallowed and nothing is shown
        // to the user or reported to Dart.
        runCatching {
            context.startActivity(intent)
        }
    }

    /**
     * The same names serve both directions, covering incoming Dart calls and outgoing on… events.
     * Names such as startAsr or playTts are not matched in onMethodCall, so they reach the
     * sub-handlers through its else branch.
     */
    companion object {
        const val getAppVersionName = "getAppVersionName"
        const val getAndroidEnvDir = "getAndroidEnvDir"
        const val DISABLE_SCREENSHOT = "disableScreenshot"
        const val ENABLE_SCREENSHOT = "enableScreenshot"
        const val startAsr = "startAsr"
        const val finishAsr = "finishAsr"
        const val stopAsr = "stopAsr"
        const val getAsrFilePath = "getAsrFilePath"
        const val startTtsEngine = "startTtsEngine"
        const val playTts = "playTts"
        const val resumeTts = "resumeTts"
        const val pauseTts = "pauseTts"
        const val stopTts = "stopTts"
        const val playCommandToUpdateInfo = "playCommandToUpdateInfo"
        const val playCommandToClearInfo = "playCommandToClearInfo"
        const val remoteControlReceived = "remoteControlReceived"
        const val onAsrStatusChanged = "onAsrStatusChanged"
        const val onPushSlience = "onPushSlience"
        const val onTtsStatusChanged = "onTtsStatusChanged"
        const val onAudioControlCenterResume = "onAudioControlCenterResume"
        const val onAudioControlCenterPause = "onAudioControlCenterPause"
        const val onReceiveOpenUrl = "onReceiveOpenUrl"
        const val deviceToConnectBluetooth = "deviceToConnectBluetooth"
        const val deviceToDisconnectBluetooth = "deviceToDisconnectBluetooth"
        const val onDeviceConnectBlueStatus = "onDeviceConnectBlueStatus"
        const val deviceToStartScanBlue = "deviceToStartScanBlue"
        /**
         * The Dart side must create its MethodChannel with exactly this name, or calls are not
         * routed in either direction.
         */
        const val APP_PACKAGE_CHANNEL = "cn.albevex.ai_story"
        const val deviceToStopScanBlue = "deviceToStopScanBlue"
        const val hasRootAccess = "hasRootAccess"
        const val onDeviceScanBlue = "onDeviceScanBlue"
        const val shanYanInit = "shanYanInit"
        const val deviceToStartScanWifi = "deviceToStartScanWifi"
        const val shanYanGetPhoneNumber = "shanYanGetPhoneNumber"
        const val deviceToStopScanWifi = "deviceToStopScanWifi"
        const val shanYanLogin = "shanYanLogin"
        const val onDeviceScanWifi = "onDeviceScanWifi"
        const val loginStateChanged = "loginStateChanged"
        const val DEVICE_TO_CONNECT_WIFI_INFO = "deviceToConnectWifiInfo"
        const val initPush = "initPush"
        const val onDeviceConnectNetworkStatus = "onDeviceConnectNetworkStatus"
        const val setPushInfo = "setPushInfo"
        const val deviceToDestroyConfigNet = "deviceToDestroyConfigNet"
        const val getPushPlatformType = "getPushPlatformType"
        const val deviceToQueryConnectStatus = "deviceToQueryConnectStatus"
        const val getPushManufacturers = "getPushManufacturers"
        const val deviceStatusIsTablet = "deviceStatusIsTablet"
        const val getNoticeStatus = "getNoticeStatus"
        const val deviceToShowBindingLoadImage = "deviceToShowBindingLoadImage"
        const val rateApp = "rateApp"
        const val deviceToShowBindingSuccessImage = "deviceToShowBindingSuccessImage"
        const val UPDATE_APP = "updateApp"
        const val deviceToShowBindingFailImage = "deviceToShowBindingFailImage"
        const val isHarmonyOS = "isHarmonyOS"
        const val onPrivacyStatusChanged = "onPrivacyStatusChanged"
        const val getPrivacyStatus = "getPrivacyStatus"
    }

}

// The other hosts' parts that a line "host ACTION [JSON]" of the start runner's file asks for, and
// the part of Android that Robolectric leaves to its caller: starting the services and activities
// that the app asks for.
package host

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.media.session.MediaSession
import android.support.v4.media.session.MediaSessionCompat
import cn.albevex.aistory.MainActivity
import cn.albevex.aistory.media.MediaPlaybackService
import com.igexin.sdk.PushService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers.getField

class HostActions(private val player: DartPlayer) {
    private val app = RuntimeEnvironment.getApplication()
    private val services = HashMap<String, ServiceController<out Service>>()

    fun act(action: String, arguments: Any?) {
        when (action) {
            // MainActivity is closed and opened again; the app's stored data stays.
            "restart" -> {
                player.controller.pause().stop().destroy()
                player.replace(Robolectric.buildActivity(MainActivity::class.java).setup())
            }
            // MainActivity is closed.
            "close" -> player.controller.pause().stop().destroy()
            "wait" -> {
                val until = System.currentTimeMillis() + ((arguments as? Number)?.toLong() ?: 500L)
                while (System.currentTimeMillis() < until) pump()
            }
            // The media notification's button: previous, playPause or next.
            "notificationButton" -> {
                val index = listOf("previous", "playPause", "next").indexOf(arguments)
                notification()?.actions?.getOrNull(index)?.actionIntent?.send()
            }
            // The media session's transport control: play, pause, next or previous. Robolectric has
            // no media-session service to carry a controller's commands, so the system's dispatch
            // is played: the session's framework callback is called.
            "mediaSession" -> {
                val service = services[MediaPlaybackService::class.java.name]?.get()
                    ?: return println("  no media session")
                val session = getField<MediaSessionCompat>(service, "mediaSession").mediaSession
                val controls = getField<MediaSession.Callback>(getField(session, "mCallback"), "mCallback")
                when (arguments) {
                    "play" -> controls.onPlay()
                    "pause" -> controls.onPause()
                    "next" -> controls.onSkipToNext()
                    "previous" -> controls.onSkipToPrevious()
                }
            }
            // Another app takes or gives back audio focus: an AudioManager.AUDIOFOCUS_* code.
            "audioFocus" -> {
                val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val request = shadowOf(audioManager).lastAudioFocusRequest?.audioFocusRequest
                    ?: return println("  nobody asked for audio focus")
                request.onAudioFocusChangeListener!!.onAudioFocusChange((arguments as Number).toInt())
            }
            // Facts of the device: androidId, model, brand, manufacturer, version, tags.
            "device" -> (arguments as Map<*, *>).forEach { (key, value) ->
                val text = value.toString()
                when (key) {
                    "androidId" -> Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, text)
                    "model" -> ShadowBuild.setModel(text)
                    "brand" -> ShadowBuild.setBrand(text)
                    "manufacturer" -> ShadowBuild.setManufacturer(text)
                    "version" -> ShadowBuild.setVersionRelease(text)
                    "tags" -> ShadowBuild.setTags(text)
                }
            }
            // A BLE provisioning peripheral comes within reach: name, mac, networks, version.
            "peripheral" -> {
                val facts = arguments as Map<*, *>
                BlePeripheral.enableBluetoothAndLocation()
                peripheral = BlePeripheral(
                    facts["name"] as String, facts["mac"] as String,
                    (facts["networks"] as? List<*>)?.map { it.toString() } ?: emptyList(),
                    facts["version"] as? String ?: "1.0.0"
                )
            }
            "advertise" -> peripheral?.advertise()
            // The push server sends a message (a text, or null for none) to the client id Dart was given.
            "pushMessage" -> {
                val cid = player.receivedOf("setPushInfo").lastOrNull()?.let { (it as Map<*, *>)["cid"] as String }
                    ?: return println("  the app has no push client id")
                PushService.sendMessage(cid, (arguments as? String)?.toByteArray())
            }
            else -> println("  unknown host action $action")
        }
    }

    private var peripheral: BlePeripheral? = null
    private var peripheralState = ""

    /** Prints what the peripheral received when it changed: the network it joined, the bind messages. */
    fun printPeripheral() {
        val p = peripheral ?: return
        val now = "connected ${p.connected}, joined ${p.connectedSsid}, bind messages ${p.bindMessages}"
        if (now != peripheralState) println("  peripheral: $now")
        peripheralState = now
    }

    /** Starts and stops what the app asked Android to start and stop since the last call. */
    fun pump() {
        DartPlayer.idle()
        val shadowApp = shadowOf(app)
        while (true) {
            val started = shadowApp.nextStartedService ?: break
            val name = started.component!!.className
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, started).create()
            }
            controller.withIntent(started).startCommand(0, 1)
        }
        while (true) {
            val stopped = shadowApp.nextStoppedService ?: break
            services.remove(stopped.component!!.className)?.destroy()
        }
        while (true) {
            val activity = shadowApp.nextStartedActivity ?: break
            if (activity.component?.className == MainActivity::class.java.name) {
                player.replace(Robolectric.buildActivity(MainActivity::class.java, activity).setup())
            }
        }
        DartPlayer.idle()
    }

    private fun notification(): Notification? =
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.firstOrNull()?.notification

    private var shown = ""

    /** Prints the notification when it changed: its title, text, buttons and whether art shows. */
    fun printNotification() {
        val n = notification()
        val now = if (n == null) "none" else "${n.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}" +
            " buttons ${n.actions?.map { it.title }} art ${n.getLargeIcon() != null}"
        if (now != shown) println("  notification: $now")
        shown = now
    }
}

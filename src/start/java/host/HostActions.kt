// The other hosts' parts that a line "host ACTION [JSON]" of the start runner's file asks for, and
// the part of Android that Robolectric leaves to its caller: starting the services and activities
// that the app asks for.
package host

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import cn.albevex.aistory.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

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
            // The media session's transport control: play, pause, next or previous.
            "mediaSession" -> {
                val token = notification()?.extras?.getParcelable<android.media.session.MediaSession.Token>(NotificationCompat.EXTRA_MEDIA_SESSION)
                    ?: return println("  no media session")
                val controls = MediaControllerCompat(app, MediaSessionCompat.Token.fromToken(token)).transportControls
                when (arguments) {
                    "play" -> controls.play()
                    "pause" -> controls.pause()
                    "next" -> controls.skipToNext()
                    "previous" -> controls.skipToPrevious()
                }
            }
            // Another app takes or gives back audio focus: an AudioManager.AUDIOFOCUS_* code.
            "audioFocus" -> {
                val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val request = shadowOf(audioManager).lastAudioFocusRequest?.audioFocusRequest
                    ?: return println("  nobody asked for audio focus")
                request.onAudioFocusChangeListener!!.onAudioFocusChange((arguments as Number).toInt())
            }
            else -> println("  unknown host action $action")
        }
        pump()
        printNotification()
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

/*
 * Checks media playback notifications. A media sent from Dart starts MediaPlaybackService in the
 * foreground, with a notification showing title, album, artwork and three actions. Both those
 * actions and the media session's callbacks come back to Dart as remoteControlReceived codes, and
 * clearing the media stops the service. show runs one round of sending, starting and checking.
 * pressAll fires every action of a notification and returns the resulting codes.
 */
package cn.albevex.aistory.media

import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.media.session.MediaSession
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import host.DartPlayer
import host.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers.getField
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaPlaybackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart = DartPlayer()
    private var service: ServiceController<MediaPlaybackService>? = null

    /** Dart sends a media; the system delivers the start to the (one) service. */
    private fun show(title: String, playing: Boolean): Notification {
        // A 16×16 PNG is written to the cache and passed as a file URI, giving the notification
        // artwork to load.
        val art = File(app.cacheDir, "$title.png")
        art.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = mapOf(
            "mediaId" to title, "mediaTitle" to title, "albumTitle" to "$title album",
            "albumImage" to Uri.fromFile(art).toString(), "playbackDuration" to 120,
            "playbackTime" to 3, "playbackRate" to 1.0, "playing" to playing,
        )
        assertEquals(Reply("success", true), dart.call("playCommandToUpdateInfo", media))
        val intent: Intent = shadowOf(app).nextStartedService
        // The first start builds and creates the service. Later starts reuse it with the new
        // intent, as starts reach an already running service.
        service = service?.withIntent(intent) ?: Robolectric.buildService(MediaPlaybackService::class.java, intent).create()
        service!!.startCommand(0, 1)
        val shadow = shadowOf(service!!.get())
        // The large icon appears later than the start. The loop idles and sleeps 10 ms up to 500
        // times, about five seconds in all, until the icon is there.
        repeat(500) {
            if (shadow.lastForegroundNotification.getLargeIcon() == null) { DartPlayer.idle(); Thread.sleep(10) }
        }
        val notification = shadow.lastForegroundNotification
        assertNotNull(notification.getLargeIcon())
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("$title album", notification.extras.getString(Notification.EXTRA_TEXT))
        // The middle action's title follows the playing flag, while the first and last stay fixed.
        assertEquals(listOf("上一个", if (playing) "暂停" else "播放", "下一个"), notification.actions.map { it.title })
        return notification
    }

    /**
     * Clears earlier callbacks first, so only the codes from these presses are returned, in action
     * order.
     */
    private fun pressAll(notification: Notification): List<Any?> {
        dart.received.clear()
        notification.actions.forEach { it.actionIntent.send() }
        DartPlayer.idle()
        return dart.receivedOf("remoteControlReceived")
    }

    @Test
    fun notificationShowsEachMediaAndItsControlsReachDart() {
        // A null media is refused with false.
        assertEquals(Reply("success", false), dart.call("playCommandToUpdateInfo", null))

        // The three actions give 105, then 101 while playing or 100 while paused, then 104. These
        // match the session's codes for skip to previous, pause, play and skip to next.
        assertEquals(listOf(105, 101, 104), pressAll(show("First", playing = true)))
        assertEquals(listOf(105, 100, 104), pressAll(show("Second", playing = false)))

        dart.received.clear()
        // Robolectric has no media-session service to carry a controller's commands: play the
        // system by calling the session's framework callback, as its dispatch would.
        val session = getField<MediaSessionCompat>(service!!.get(), "mediaSession").mediaSession
        getField<MediaSession.Callback>(getField(session, "mCallback"), "mCallback")
            .run { onPlay(); onPause(); onSkipToNext(); onSkipToPrevious() }
        DartPlayer.idle()
        // Each callback sends its own code: play 100, pause 101, skip to next 104, skip to
        // previous 105.
        assertEquals(listOf(100, 101, 104, 105), dart.receivedOf("remoteControlReceived"))

        assertEquals(Reply("success", true), dart.call("playCommandToClearInfo"))
        // Clearing stops the service, seen as the application's next stopped service.
        assertEquals(MediaPlaybackService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}

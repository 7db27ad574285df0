/*
 * Keeps a foreground media session and notification in step with the playback info sent from the
 * app. start passes a MediaInfo as an intent extra, and each onStartCommand activates the session
 * and sets its metadata and playback state. The notification is posted at once, using any album
 * art already in Coil's memory cache, then reposted when the image load finishes. Controls from
 * the session and from the notification buttons all become broadcasts of the receiver actions, so
 * the Flutter side decides what play, pause and skip do. stop destroys the service, which
 * deactivates and releases the session.
 */
package cn.albevex.aistory.media

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.app.NotificationCompat.MediaStyle
import cn.albevex.aistory.MainActivity
import cn.albevex.aistory.R
import coil.imageLoader
import coil.memory.MemoryCache
import coil.request.Disposable
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class MediaPlaybackService : Service() {
    private var mediaSession: MediaSessionCompat? = null
    /**
     * The album image load started by the latest update, kept so the next update can cancel it.
     */
    private var albumImageRequest: Disposable? = null

    companion object {
        const val EXTRA_MEDIA_INFO = "Extra_MediaInfo"
        const val CHANNEL_ID = "media_playback"
        const val CHANNEL_NAME = "媒体播放"
        const val CHANNEL_DESCRIPTION = "媒体播放状态的展示和控制"
        const val NOTIFICATION_ID = 100
        const val SESSION_TAG = "media_playback_session"
        /**
         * Request codes for the notification buttons' PendingIntents, one per button; REQUEST_PLAY
         * is also reused for the activity content intent.
         */
        const val REQUEST_PLAY = 1
        const val REQUEST_PAUSE = 2
        const val REQUEST_SKIP_TO_PREVIOUS = 3
        const val REQUEST_SKIP_TO_NEXT = 4

        /**
         * 开始服务，发送媒体信息给服务展示
         */
        fun start(context: Context, mediaInfo: MediaInfo) {
            val intent = Intent(context, MediaPlaybackService::class.java)
            intent.putExtra(EXTRA_MEDIA_INFO, mediaInfo)
            // A foreground-service start needs startForeground soon after, which onStartCommand
            // calls when the extra holds a MediaInfo.
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * 停止播放服务
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, MediaPlaybackService::class.java))
        }

        /**
         * Uses the image URL itself as the key, so the lookup before posting and the request that
         * stores the loaded bitmap agree; a null or blank URL gives no key.
         */
        private fun buildAlbumImageCacheKey(mediaInfo: MediaInfo?): MemoryCache.Key? =
            mediaInfo?.albumImage?.takeIf { it.isNotBlank() }?.let { MemoryCache.Key(it) }
    }

    override fun onCreate() {
        super.onCreate()
        // The session activity opens MainActivity and is reused as the notification's content
        // intent.
        mediaSession = MediaSessionCompat(this, SESSION_TAG).apply {
            setSessionActivity(createContentIntent(this@MediaPlaybackService))
            // System media controls reach this callback; each one is rebroadcast as the matching
            // receiver action, delivered only to receivers holding the media playback permission.
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() {
                    sendBroadcast(
                        Intent("cn.albevex.aistory.media.receiver.PLAY"),
                        "cn.albevex.aistory.permission.MEDIA_PLAYBACK"
                    )
                }

                override fun onPause() {
                    sendBroadcast(
                        Intent("cn.albevex.aistory.media.receiver.PAUSE"),
                        "cn.albevex.aistory.permission.MEDIA_PLAYBACK"
                    )
                }

                override fun onSkipToPrevious() {
                    sendBroadcast(
                        Intent("cn.albevex.aistory.media.receiver.SKIP_TO_PREVIOUS"),
                        "cn.albevex.aistory.permission.MEDIA_PLAYBACK"
                    )
                }

                override fun onSkipToNext() {
                    sendBroadcast(
                        Intent("cn.albevex.aistory.media.receiver.SKIP_TO_NEXT"),
                        "cn.albevex.aistory.permission.MEDIA_PLAYBACK"
                    )
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaSession?.apply {
            // Deactivated before release so it stops taking controls; the field is cleared
            // afterwards so no later update touches a released session.
            if (isActive) {
                isActive = false
            }
            release()
        }
        mediaSession = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // From API 33 the typed getParcelableExtra is used; older releases need the deprecated
        // untyped call.
        val mediaInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra(EXTRA_MEDIA_INFO, MediaInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra(EXTRA_MEDIA_INFO)
        }
        // A null intent or a missing extra leaves the session and notification unchanged.
        mediaInfo?.let {
            updateMediaSessionAndNotification(this, it)
        }
        // If the process is killed, the service is not recreated, and the app has to call start
        // again.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Titles fill both the plain and the display keys, and the image URL fills both art keys; a
     * duration given in seconds is stored in milliseconds, so 185 becomes 185000.
     */
    private fun buildMediaMetadata(mediaInfo: MediaInfo): MediaMetadataCompat =
        MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaInfo.mediaId)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaInfo.mediaTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mediaInfo.mediaTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mediaInfo.albumTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaInfo.albumTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mediaInfo.albumImage)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, mediaInfo.albumImage)
            .putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                mediaInfo.playbackDuration.toDuration(DurationUnit.SECONDS).inWholeMilliseconds
            )
            .build()

    /**
     * Position goes from seconds to milliseconds (12 becomes 12000) and the rate is passed through
     * unchanged; all four actions are advertised whether the state is playing or paused.
     */
    private fun buildPlaybackState(mediaInfo: MediaInfo): PlaybackStateCompat {
        val state = if (mediaInfo.playing) {
            PlaybackStateCompat.STATE_PLAYING
        } else {
            PlaybackStateCompat.STATE_PAUSED
        }
        return PlaybackStateCompat.Builder()
            .setState(
                state,
                mediaInfo.playbackTime.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
                mediaInfo.playbackRate,
            )
            .setActions(
                PlaybackStateCompat.ACTION_PAUSE
                        or PlaybackStateCompat.ACTION_PLAY
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        or PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
            )
            .build()
    }

    private fun updateMediaSessionAndNotification(service: Service, mediaInfo: MediaInfo) {
        try {
            mediaSession?.run {
                // Activated on the first update only; later updates just replace metadata and
                // state.
                if (!isActive) {
                    isActive = true
                }
                setMetadata(buildMediaMetadata(mediaInfo))
                setPlaybackState(buildPlaybackState(mediaInfo))
            }
            // A bitmap cached by an earlier load lets the first post show the art right away;
            // otherwise the notification goes up without a large icon.
            val cachedImage = buildAlbumImageCacheKey(mediaInfo)?.let {
                service.imageLoader.memoryCache?.get(it)?.bitmap
            }
            // Called on every update so the foreground notification shows the new title, album and
            // play or pause button.
            startForeground(service, buildNotification(service, mediaInfo, cachedImage))
            // An earlier request still loading would repost its older state when it finishes.
            albumImageRequest?.dispose()
            // A non-null URL is loaded at a 512 size in RGB_565 and stored under the same key the
            // lookup above uses, so a later update with the same image finds it cached.
            mediaInfo.albumImage?.let {
                val request = ImageRequest.Builder(service)
                    .data(it)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(512)
                    .memoryCacheKey(buildAlbumImageCacheKey(mediaInfo))
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {
                        }

                        // Reposts with the loaded art, using the mediaInfo captured for this
                        // update.
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            startForeground(
                                service,
                                buildNotification(
                                    service,
                                    mediaInfo,
                                    result.drawable.toBitmap(),
                                ),
                            )
                        }

                        // A cancelled or failed load leaves the notification without art.
                        override fun onCancel(request: ImageRequest) {
                        }

                        override fun onError(request: ImageRequest, result: ErrorResult) {
                        }
                    }).build()
                albumImageRequest = service.imageLoader.enqueue(request)
            }
        } catch (e: Exception) {
            // Any exception from the session, cache or notification calls is printed instead of
            // being thrown out of onStartCommand.
            e.printStackTrace()
        }
    }

    private fun buildNotification(context: Context, mediaInfo: MediaInfo, largeIcon: Bitmap?): Notification {
        // Run on every build; creating a channel whose ID already exists does not add a second
        // one.
        createNotificationChannel(context)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.mipmap.ic_notification)
        largeIcon?.also {
            builder.setLargeIcon(it)
        }
        // Compact view shows action indexes 0, 1 and 2, which are the previous, play-or-pause and
        // next actions that addMediaActions adds in that order; the session token ties the
        // notification to the media session.
        return builder
            .setContentTitle(mediaInfo.mediaTitle)
            .setContentText(mediaInfo.albumTitle)
            .setContentIntent(mediaSession?.controller?.sessionActivity)
            .run {
                // addMediaActions returns the same builder, so the chain carries on with it.
                addMediaActions(this, context, mediaInfo)
            }
            .setOngoing(true)
            .setStyle(
                MediaStyle()
                    .setMediaSession(mediaSession?.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2),
            )
            .build()
    }

    private fun addMediaActions(
        builder: NotificationCompat.Builder,
        context: Context,
        mediaInfo: MediaInfo,
    ): NotificationCompat.Builder = builder.apply {
        addAction(
            NotificationCompat.Action(
                R.drawable.ic_media_previous,
                "上一个",
                createBroadcastIntent(context, REQUEST_SKIP_TO_PREVIOUS, "cn.albevex.aistory.media.receiver.SKIP_TO_PREVIOUS"),
            ),
        )
        // The middle button follows the state: while playing it offers pause, otherwise play.
        if (mediaInfo.playing) {
            addAction(
                NotificationCompat.Action(
                    R.drawable.ic_media_pause,
                    "暂停",
                    createBroadcastIntent(context, REQUEST_PAUSE, "cn.albevex.aistory.media.receiver.PAUSE"),
                ),
            )
        } else {
            addAction(
                NotificationCompat.Action(
                    R.drawable.ic_media_play,
                    "播放",
                    createBroadcastIntent(context, REQUEST_PLAY, "cn.albevex.aistory.media.receiver.PLAY"),
                ),
            )
        }
        addAction(
            NotificationCompat.Action(
                R.drawable.ic_media_next,
                "下一个",
                createBroadcastIntent(context, REQUEST_SKIP_TO_NEXT, "cn.albevex.aistory.media.receiver.SKIP_TO_NEXT"),
            ),
        )
    }

    /**
     * Low importance with lights and vibration off keeps the frequent reposts quiet.
     */
    private fun createNotificationChannel(context: Context) {
        NotificationChannelCompat.Builder(
            CHANNEL_ID,
            NotificationManagerCompat.IMPORTANCE_LOW,
        ).setName(CHANNEL_NAME)
            .setDescription(CHANNEL_DESCRIPTION)
            .setLightsEnabled(false)
            .setVibrationEnabled(false)
            .build()
            .let {
                NotificationManagerCompat.from(context).createNotificationChannel(it)
            }
    }

    private fun createContentIntent(context: Context): PendingIntent {
        // false requests an immutable PendingIntent; the result is null only with FLAG_NO_CREATE,
        // which is not passed here, so the !! holds.
        return PendingIntentCompat.getActivity(
            context,
            REQUEST_PLAY,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT,
            false,
        )!!
    }

    private fun createBroadcastIntent(context: Context, requestCode: Int, action: String): PendingIntent {
        // Each button sends a broadcast with its action, one of those the bridge's receiver
        // registers; the PendingIntent is immutable and keyed by its request code.
        return PendingIntentCompat.getBroadcast(
            context,
            requestCode,
            Intent(action),
            PendingIntent.FLAG_UPDATE_CURRENT,
            false,
        )!!
    }

    private fun startForeground(service: Service, notification: Notification) {
        // The media playback type is passed from API 30 up and 0 below; reusing NOTIFICATION_ID
        // makes each call replace the previous notification.
        ServiceCompat.startForeground(
            service,
            NOTIFICATION_ID,
            notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            } else {
                0
            },
        )
    }
}

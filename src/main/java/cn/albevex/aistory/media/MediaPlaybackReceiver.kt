/*
 * Maps four fixed action strings to the matching callback method and ignores any other action, so
 * it reacts only to broadcasts it was registered for that carry one of these actions.
 */
package cn.albevex.aistory.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Turns the notification buttons' and the media session's broadcasts into calls on [callback].
 */
class MediaPlaybackReceiver(private val callback: Callback) : BroadcastReceiver() {

    /**
     * Every method has an empty default body, so an implementer overrides only the buttons it
     * handles.
     */
    interface Callback {
        fun onPlay() {}

        fun onPause() {}

        fun onSkipToPrevious() {}

        fun onSkipToNext() {}
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Actions are compared as exact strings; a null action matches no branch and calls
        // nothing.
        when (intent.action) {
            "cn.albevex.aistory.media.receiver.PLAY" -> callback.onPlay()
            "cn.albevex.aistory.media.receiver.PAUSE" -> callback.onPause()
            "cn.albevex.aistory.media.receiver.SKIP_TO_PREVIOUS" -> callback.onSkipToPrevious()
            "cn.albevex.aistory.media.receiver.SKIP_TO_NEXT" -> callback.onSkipToNext()
        }
    }
}

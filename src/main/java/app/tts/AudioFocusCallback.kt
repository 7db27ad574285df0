/*
 * Receives true when playback may resume after a focus change, false when it should pause.
 */
package app.tts

fun interface AudioFocusCallback {
    fun onFocusChanged(resume: Boolean)
}

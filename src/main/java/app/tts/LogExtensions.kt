package app.tts

import android.util.Log

/** Writes this text to the debug log under tag. */
fun String.d(tag: String) {
    Log.d(tag, this)
}

/** Writes this text to the error log under tag. */
fun String.e(tag: String) {
    Log.e(tag, this)
}

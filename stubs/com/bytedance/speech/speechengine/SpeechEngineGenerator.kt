// Stand-in for the cloud speech SDK (com.bytedance.speech.speechengine, not served here): hands out
// new engines. The stand-in has no native libraries or models: preparing the environment only keeps
// the application, as the SDK does for its engines.
package com.bytedance.speech.speechengine

import android.app.Application
import android.content.Context

object SpeechEngineGenerator {
    /** The application of the last PrepareEnvironment, null before one. */
    var preparedApplication: Application? = null
        private set

    fun getInstance(): SpeechEngine = SpeechEngine()

    @Suppress("FunctionName", "UNUSED_PARAMETER")
    fun PrepareEnvironment(context: Context, application: Application) {
        preparedApplication = application
    }
}

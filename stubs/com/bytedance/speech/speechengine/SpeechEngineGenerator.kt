// Stand-in for the cloud speech SDK (com.bytedance.speech.speechengine, not served here): hands out
// new engines. The stand-in has no native libraries or models, so there is no environment to prepare.
package com.bytedance.speech.speechengine

import android.app.Application
import android.content.Context

object SpeechEngineGenerator {
    fun getInstance(): SpeechEngine = SpeechEngine()

    @Suppress("FunctionName", "UNUSED_PARAMETER")
    fun PrepareEnvironment(context: Context, application: Application) {
    }
}

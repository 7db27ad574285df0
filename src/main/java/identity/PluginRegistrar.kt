package identity

import android.app.Activity
import android.app.Application
import app.speech.SpeechRecognitionImpl
import app.tts.SpeechSynthesisImpl

/** Initialises what waits for the user's consent: the environment of both speech engines. */
object PluginRegistrar {
    fun init(activity: Activity, application: Application) {
        SpeechRecognitionImpl.getInstance().prepareEnvironment(activity, application)
        SpeechSynthesisImpl.instance.prepare(activity, application)
    }
}

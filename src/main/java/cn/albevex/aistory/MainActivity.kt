package cn.albevex.aistory

import android.content.Context
import android.content.Intent
import app.channel.AiStoryChannel
import app.channel.ChannelPlugin
import app.channel.ParameterChannel
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's start: attaches both channels to the engine, and hands a push message it was started
 * with to Dart once they are attached.
 */
class MainActivity : FlutterActivity() {
    private val plugins = ArrayList<ChannelPlugin>()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        plugins.add(AiStoryChannel(this))
        plugins.add(ParameterChannel(this))
        plugins.forEach {
            it.attachToEngine(flutterEngine)
            it.onCreate()
        }
        handOverMessage(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handOverMessage(intent)
    }

    override fun onDestroy() {
        plugins.forEach { it.onDestroy() }
        plugins.clear()
        super.onDestroy()
    }

    private fun handOverMessage(intent: Intent?) {
        val message = intent?.getStringExtra(EXTRA_MESSAGE) ?: return
        intent.removeExtra(EXTRA_MESSAGE)
        plugins.firstOrNull()?.invoke(AiStoryChannel.onReceiveOpenUrl, message)
    }

    companion object {
        const val EXTRA_MESSAGE = "push_message"

        /** Starts MainActivity carrying a push message, which it hands to Dart. */
        fun start(context: Context, message: String) {
            val intent = Intent(context, MainActivity::class.java)
                .putExtra(EXTRA_MESSAGE, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

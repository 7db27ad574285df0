// The program's start for a person: launches MainActivity under Robolectric and plays the Dart side
// from a file of calls (system property "calls"), printing each reply and each call the app makes
// to Dart. Lines of the file:
//   app METHOD [JSON]         a call on channel cn.albevex.ai_story
//   parameter METHOD [JSON]   a call on channel cn.albevex.ai_story:parameter
//   host ACTION [JSON]        another host's part, played by HostActions
//   # ...                     a comment
package host

import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun run() {
        val path = System.getProperty("calls") ?: error("name a file of calls with -Dcalls=FILE")
        val player = DartPlayer()
        val host = HostActions(player)
        var seen = 0
        var logs = 0
        File(path).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val parts = line.split(Regex("\\s+"), limit = 3)
            val arguments = parts.getOrNull(2)?.let { Gson().fromJson(it, Any::class.java) }
            println("> $line")
            when (parts[0]) {
                "app" -> printReply(player.call(parts[1], arguments))
                "parameter" -> printReply(player.call(parts[1], arguments, DartPlayer.PARAMETER_CHANNEL))
                "host" -> host.act(parts[1], arguments)
                else -> println("  unknown line")
            }
            host.pump()
            host.printNotification()
            host.printPeripheral()
            player.received.drop(seen).forEach { (channel, method, args) -> println("  to Dart [$channel] $method $args") }
            seen = player.received.size
            ShadowLog.getLogs().drop(logs).filter { it.tag in APP_TAGS }.forEach { println("  log ${it.tag}: ${it.msg}") }
            logs = ShadowLog.getLogs().size
        }
    }

    private fun printReply(reply: Reply) =
        println(if (reply.kind == "none") "  no reply (the app sends none for this call)" else "  reply ${reply.kind}: ${reply.value}")

    companion object {
        /** Log tags of the app's own classes, shown after each line. */
        val APP_TAGS = setOf("ApiLogger", "BluConnectHelper", "SpeechSynthesisImpl", "SpeechRecognitionImpl")
    }
}

package cn.albevex.aistory.voice.tts

/**
 * 自定义的TTS参数; equality decides whether the engine is rebuilt.
 */
data class TtsInitConfig(
    val uid: String = "unknown",
    val appId: String = "",
    val token: String = "",
    val resourceId: String = "",
    val address: String = "wss://openspeech.bytedance.com",
    val uri: String = "",
    val payload: String = ""
)

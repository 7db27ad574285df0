/*
 * Receives each engine status code together with its raw event payload.
 */
package app.tts

fun interface TtsListener {
    /**
     * 语音合成状态变化回调
     */
    fun onStatus(status: Int, data: ByteArray)
}

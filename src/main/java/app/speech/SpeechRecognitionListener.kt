package app.speech

/** 语音识别状态监听器（回调类型定义）。 */
interface SpeechRecognitionListener {
    /** 接收语音识别状态变更。 */
    fun onStatus(type: Int, data: String)
}

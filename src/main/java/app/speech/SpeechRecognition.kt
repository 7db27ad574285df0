/*
 * Declares the contract a speech-recognition engine fulfils: environment setup, engine init, start
 * and stop of a recognition session, release, status-listener registration and lookup of a
 * recorded audio file by request id.
 */
package app.speech

import android.app.Application
import android.content.Context
import cn.albevex.aistory.voice.asr.AsrInitConfig
import cn.albevex.aistory.voice.asr.AsrStartConfig
import java.io.File

/** 语音识别引擎统一接口，封装初始化、预热、会话控制和监听注册。 */
interface SpeechRecognition {

    fun prepareEnvironment(context: Context, application: Application)

    fun addListener(listener: SpeechRecognitionListener)

    fun isActive(): Boolean

    fun removeListener(listener: SpeechRecognitionListener)

    fun initEngine(context: Context, initConfig: AsrInitConfig): Boolean

    fun findAudioFile(reqId: String?): File?

    fun start(
        context: Context,
        initConfig: AsrInitConfig = AsrInitConfig(),
        startConfig: AsrStartConfig
    ): Boolean

    fun release()

    fun stop(): Boolean

}

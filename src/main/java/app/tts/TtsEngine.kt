/*
 * Contract for a text-to-speech engine: prepare the environment, initialise and start it with a
 * TtsInitConfig, play text with a TtsPlayConfig, and pause, resume or stop playback. In
 * SpeechSynthesisImpl, Int results of 0 mean success. Listeners receive status events, and an
 * optional focus callback receives pause or resume hints.
 */
package app.tts

import android.app.Application
import android.content.Context
import cn.albevex.aistory.voice.tts.TtsInitConfig
import cn.albevex.aistory.voice.tts.TtsPlayConfig

interface TtsEngine {
    fun prepare(context: Context, app: Application)

    fun removeListener(listener: TtsListener)
    fun addListener(listener: TtsListener)

    fun setFocusCallback(listener: AudioFocusCallback?)

    /**
     * 开始播放
     */
    fun play(config: TtsPlayConfig, text: String): Int

    /**
     * 初始化语音合成引擎
     */
    fun initEngine(context: Context, config: TtsInitConfig): Boolean

    /**
     * 释放语音合成引擎
     */
    fun release()

    /**
     * 启动语音合成引擎
     */
    fun startEngine(context: Context, config: TtsInitConfig): Int

    /**
     * 恢复播放
     */
    fun resume(): Int

    /**
     * 暂停播放
     */
    fun pause(): Int

    /**
     * 停止播放
     */
    fun stop(): Int

}

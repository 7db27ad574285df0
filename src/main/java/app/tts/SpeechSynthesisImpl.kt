/*
 * Wraps a speech SDK engine for text-to-speech behind a lazily created singleton. initEngine
 * creates, configures and initialises one engine per config. startEngine then takes audio focus
 * and sends directive 2001 followed by the start directive 1000. play, pause, resume and stop send
 * further directives. Engine events update the playing flag and go to every registered
 * TtsListener, and one focus listener reports pause or resume through the optional
 * AudioFocusCallback. After release, directives return -1 because no engine is held.
 */
package app.tts

import android.app.Application
import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import cn.albevex.aistory.voice.tts.TtsInitConfig
import cn.albevex.aistory.voice.tts.TtsPlayConfig
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class SpeechSynthesisImpl : TtsEngine {
    private var engine: SpeechEngine? = null
    private var config: TtsInitConfig? = null
    /**
     * A copy-on-write list, so dispatchStatus can iterate while listeners are added or removed.
     */
    private val listeners = CopyOnWriteArrayList<TtsListener>()

    /**
     * Built once and reused, so abandonFocus passes the same request object that requestFocus
     * used.
     */
    private val focusRequest by lazy { buildFocusRequest() }
    private var audioManager: AudioManager? = null
    private var focusCallback: AudioFocusCallback? = null
    /**
     * Set by requestFocus and cleared on permanent focus loss; startEngine returns -1 while it is
     * false.
     */
    private var focusGranted = false
    /**
     * Follows engine events 1001 and 1002, so a transient focus loss knows whether to resume when
     * focus returns.
     */
    private var playing = false

    override fun prepare(context: Context, app: Application) {
        SpeechEngineGenerator.PrepareEnvironment(context, app)
    }

    override fun addListener(listener: TtsListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: TtsListener) {
        listeners.remove(listener)
    }

    override fun setFocusCallback(listener: AudioFocusCallback?) {
        focusCallback = listener
    }

    /**
     * 释放语音合成引擎
     */
    override fun release() {
        // Does nothing when no engine is held. config is kept, so initEngine still compares
        // against the last config.
        val e = engine ?: return
        abandonFocus()
        e.destroyEngine()
        engine = null
        audioManager = null
    }

    /**
     * Sends 3002, then 3005 with the text, then 3004, and stops at the first non-zero code and
     * returns it. For example, if 3005 returns 5, 3004 is never sent and 5 is returned. With no
     * engine the first step gives -1.
     */
    override fun play(config: TtsPlayConfig, text: String): Int {
        checkPlayConfig(config)
        val engine = this.engine
        val code = engine?.sendDirective(3002, "")
        if (code != 0) {
            return code ?: -1
        }
        val code2 = engine?.sendDirective(3005, text)
        if (code2 != 0) {
            return code2 ?: 0
        }
        val code3 = engine?.sendDirective(3004, "")
        if (code3 != 0) {
            return code3 ?: 0
        }
        return 0
    }

    override fun initEngine(context: Context, config: TtsInitConfig): Boolean {
        // A config that is not equal to the stored one releases the current engine so it is
        // rebuilt; an equal config with a live engine returns true at once.
        if (this.config != null && this.config != config) {
            "${this.config} 发生变化，重新初始化语音合成引擎".e(TAG)
            release()
        }
        if (engine != null) return true
        // Stored before init is attempted, so after a failed init a retry with the same config
        // skips the release.
        this.config = config
        val instance = SpeechEngineGenerator.getInstance()
        // 1. 创建引擎
        instance.createEngine()
        instance.setContext(context.applicationContext)
        configureEngine(context, instance, config)
        // 2. 初始化引擎
        val initResult = instance.initEngine()
        val success = initResult == 0
        if (success) {
            val sdkVersion = instance.version
            ("SDK 版本号: $sdkVersion").d(TAG)
            instance.setListener(createSpeechListener())
            // The engine is only kept on success, so release and the directives stay inert after a
            // failed init, whose engine is destroyed.
            engine = instance
        } else {
            // 处理引擎初始化失败的逻辑
            "初始化失败，返回值: $initResult".e(TAG)
            instance.destroyEngine()
        }
        return success
    }

    override fun startEngine(context: Context, config: TtsInitConfig): Int {
        if (!initEngine(context, config)) {
            return -1
        }
        // Requested on every start and stored in audioManager for later abandonment.
        requestFocus(context)
        if (!focusGranted) {
            return -1
        }
        // 4. 触发关闭引擎（同步）命令
        val result1 = engine?.sendDirective(2001, "")
        "触发关闭引擎（同步）命令：$result1".d(TAG)
        // The start directive is only sent after the preceding directive returns 0. Otherwise the
        // result is -1. Focus is given up whenever the engine does not start.
        if (result1 == 0) {
            // 5. 引擎启动参数 payload
            val payload = config.payload
            // 6. 触发启动引擎命令
            val result2 = engine?.sendDirective(1000, payload)
            "触发启动引擎命令：$result2".d(TAG)
            if (result2 != 0) abandonFocus()
            return result2 ?: -1
        }
        abandonFocus()
        return -1
    }

    /**
     * 创建引擎监听器，处理各种语音合成事件
     */
    private fun createSpeechListener(): SpeechEngine.SpeechListener {
        // Every event type is forwarded, not only 1001 and 1002; data is asserted non-null with
        // !!.
        return SpeechEngine.SpeechListener { type: Int, data: ByteArray?, len: Int ->

            when (type) {
                1001 -> {
                    playing = true
                }

                1002 -> {
                    playing = false
                }
            }
            dispatchStatus(type, data!!)
        }
    }

    /**
     * 请求音频焦点
     */
    private fun requestFocus(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only FAILED and GRANTED change focusGranted; any other result keeps the previous value.
        when (AudioManagerCompat.requestAudioFocus(audioManager!!, focusRequest)) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                focusGranted = false
            }

            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                focusGranted = true
            }
        }
    }

    /**
     * 构建音频焦点请求
     */
    private fun buildFocusRequest(): AudioFocusRequestCompat {
        val attr = AudioAttributesCompat.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        return AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attr)
            .setOnAudioFocusChangeListener(createFocusListener()).build()
    }

    /**
     * 创建音频焦点监听器
     */
    private fun createFocusListener(): AudioManager.OnAudioFocusChangeListener {
        return object : AudioManager.OnAudioFocusChangeListener {
            /**
             * Starts true, so the first GAIN reports resume once. A transient loss while playing
             * sets it again, so the next GAIN resumes; a transient loss while idle does not.
             */
            private var resumeOnGain = true

            override fun onAudioFocusChange(focusChange: Int) {
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        "onAudioFocusChange: AUDIOFOCUS_GAIN, $resumeOnGain".d(
                            TAG
                        )
                        if (resumeOnGain) {
                            resumeOnGain = false
                            focusCallback?.onFocusChanged(true)
                        }
                    }

                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        resumeOnGain = playing
                        focusCallback?.onFocusChanged(false)
                    }

                    AudioManager.AUDIOFOCUS_LOSS -> {
                        resumeOnGain = false
                        // Permanent loss blocks later starts until requestFocus is granted again.
                        this@SpeechSynthesisImpl.focusGranted = false
                        focusCallback?.onFocusChanged(false)
                    }
                }
            }
        }
    }

    /**
     * 触发暂停播放命令
     */
    override fun pause(): Int {
        val action = engine?.sendDirective(1500, "")
        "触发暂停播放命令：$action".d(TAG)

        return action ?: -1
    }

    /**
     * 触发停止播放命令
     */
    override fun stop(): Int {
        // With no engine the result is -1 and focus is left alone; any other code, including a
        // non-zero error, gives up focus.
        val action = engine?.sendDirective(1001, "")
            ?: -1

        if (action != -1) {
            abandonFocus()
        }

        return action
    }

    private fun checkPlayConfig(config: TtsPlayConfig) {

    }

    override fun resume(): Int {
        val action =
            engine?.sendDirective(1501, "")

        "触发继续播放命令:$action".d(TAG)

        return action ?: -1
    }

    /**
     * 释放音频焦点
     */
    private fun abandonFocus() {
        // Does nothing until requestFocus has stored an AudioManager; release clears it after
        // abandoning.
        audioManager?.let {
            AudioManagerCompat.abandonAudioFocusRequest(it, focusRequest)
        }
    }


    private fun configureEngine(context: Context, engine: SpeechEngine, config: TtsInitConfig) {
        // UID
        engine.setOptionString(
            "uid",
            config.uid
        )

        // Disable debug dump functionality
        engine.setOptionBoolean("tts_enable_dump", false)


        // When getExternalFilesDir returns null, the audio path option is set to an empty string.
        val dir = context.getExternalFilesDir(null)

        val outputFile = (dir?.let { File(it, "tts_audio") })?.apply {
            if (!exists()) {
                mkdirs()
            }
        }
        // Configure output audio file path
        engine.setOptionString(
            "tts_audio_path",
            outputFile?.absolutePath ?: ""
        )

        // Set TTS engine name

        engine.setOptionString(
            "engine_name",
            "bitts"
        )


        // HTTP headers
        val headers =
            "{\"X-Api-App-Key\": \"${config.appId}\", \"X-Api-Access-Key\": \"${config.token}\", \"X-Api-Resource-Id\":\"${config.resourceId}\"}"

        engine.setOptionString(
            "request_headers",
            headers
        )


        // Main credentials
        engine.setOptionString("appid", config.appId)
        engine.setOptionString("token", config.token)
        engine.setOptionString(
            "resource_id",
            config.resourceId
        )

        // Server endpoint address and path URI
        engine.setOptionString(
            "tts_address",
            config.address
        )
        engine.setOptionString("tts_uri", config.uri)

        // Enable playback via the SDK player
        engine.setOptionBoolean(
            "tts_enable_player",
            true
        )

        // Disable player audio callback
        engine.setOptionBoolean(
            "enable_player_audio_callback",
            false
        )

    }

    /**
     * 分发状态变化事件
     */
    fun dispatchStatus(status: Int, data: ByteArray) {
        for (listener in listeners) {
            listener.onStatus(status, data)
        }
        "语音合成状态发生变化: status=$status, data=$data".d(TAG)
    }

    companion object {
        private const val TAG = "SpeechSynthesisImpl"
        /**
         * Kotlin lazy is synchronized by default, so concurrent first accesses share a single
         * instance.
         */
        private val lazyInstance = lazy { SpeechSynthesisImpl() }

        /**
         * Typed as TtsEngine, so callers see only the interface methods and cannot reach
         * dispatchStatus.
         */
        @JvmStatic
        val instance: TtsEngine
            get() = lazyInstance.value
    }
}

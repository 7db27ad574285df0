/*
 * Drives the speechengine ASR engine as one shared instance. start lazily creates and initializes
 * the engine from an init config, applies per-session options, then sends a stop directive and a
 * start directive; it succeeds only when each step returns 0. The engine, the last init config and
 * the recording directory are shared state, and a differing init config rebuilds the engine.
 * Engine callbacks are decoded to text and fanned out to every registered listener.
 */
package app.speech

import android.app.Application
import android.content.Context
import cn.albevex.aistory.voice.asr.AsrInitConfig
import cn.albevex.aistory.voice.asr.AsrStartConfig
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** 语音识别引擎，基于字节 speechengine 封装 ASR 初始化、启动和音频文件管理。 */
class SpeechRecognitionImpl : SpeechRecognition {
    companion object {

        private const val TAG = "SpeechRecognitionImpl"

        /**
         * Created on the first getInstance call, and lazy's default mode synchronizes that
         * creation.
         */
        private val instance: SpeechRecognitionImpl by lazy { SpeechRecognitionImpl() }

        @JvmStatic
        fun getInstance(): SpeechRecognition = instance
    }

    /**
     * Copy-on-write, so callbacks can iterate while listeners are added or removed. Duplicates are
     * allowed, and each remove drops one copy.
     */
    private val listeners = CopyOnWriteArrayList<SpeechRecognitionListener>()
    private var engine: SpeechEngine? = null
    private var initConfig: AsrInitConfig? = null
    private var asrDir: File? = null

    override fun prepareEnvironment(context: Context, application: Application) {
        SpeechEngineGenerator.PrepareEnvironment(context, application)
    }

    override fun addListener(listener: SpeechRecognitionListener) {
        listeners.add(listener)
    }

    override fun isActive(): Boolean {
        val engine = engine ?: return false
        // A null engine counts as inactive; otherwise directive 1100 answering 0 counts as active.
        return engine.sendDirective(1100, "") == 0
    }

    override fun removeListener(listener: SpeechRecognitionListener) {
        listeners.remove(listener)
    }

    override fun initEngine(context: Context, initConfig: AsrInitConfig): Boolean {
        val previousConfig = this.initConfig
        // The configs are compared with equals, so a changed config releases the current engine
        // and the block below builds a new one. An equal config with a live engine returns true
        // untouched.
        if (previousConfig != null && previousConfig != initConfig) {
            // 动态配置
            release()
        }
        if (engine == null) {
            // Recorded before init runs, so a failed init still stores this config. A failed engine
            // is destroyed and engine stays null, so the next call creates one again.
            this.initConfig = initConfig
            val newEngine = SpeechEngineGenerator.getInstance()
            newEngine.createEngine()
            newEngine.setContext(context.applicationContext)
            // These options, including the recording directory, have to be set before initEngine
            // runs.
            applyInitOptions(context, newEngine, initConfig)
            val result: Int = newEngine.initEngine()
            val success = result == 0
            if (success) {
                // Only a successfully initialized engine is stored and wired to the listeners.
                newEngine.setListener(createSpeechListener())
                this.engine = newEngine
            } else {
                newEngine.destroyEngine()
            }

            return success
        } else {
            return true
        }
    }

    override fun findAudioFile(reqId: String?): File? {
        // Null or blank ids return null. asrDir stays null until the first engine init has applied
        // its options.
        if (reqId.isNullOrBlank()) return null
        val dir = asrDir ?: return null
        // Matches by substring and returns the first hit in listing order, so id 12 also matches a
        // file named a123.wav. Returns null when listFiles returns null.
        return dir.listFiles { _, name -> name.contains(reqId) }?.firstOrNull()
    }

    override fun start(
        context: Context,
        initConfig: AsrInitConfig,
        startConfig: AsrStartConfig
    ): Boolean {
        // With an unchanged config and an existing engine this returns at once. A changed config
        // rebuilds the engine first.
        if (!initEngine(context, initConfig)) {
            return false
        }
        val engine = engine ?: return false
        // Start options are applied on every call, before the directives, so each session uses the
        // latest start config.
        applyStartOptions(startConfig)
        // 先同步停止上一次识别，再启动新的识别
        val syncStopResult = engine.sendDirective(2001, "")
        if (syncStopResult != 0) {
            // When the stop fails, no start is attempted.
            return false
        }
        val startResult = engine.sendDirective(1000, "")
        return startResult == 0
    }

    private fun applyInitOptions(
        context: Context,
        engine: SpeechEngine,
        initConfig: AsrInitConfig
    ) {
        engine.setOptionString("engine_name", "asr")
        engine.setOptionString("debug_path", initConfig.debugPath)
        engine.setOptionString("log_level", initConfig.logLevel)
        engine.setOptionString("uid", initConfig.uid)
        engine.setOptionString("device_id", initConfig.deviceId)
        engine.setOptionString(
            "recorder_data_source_type",
            initConfig.recorderType
        )
        // Uses the internal cache dir when externalCacheDir is null. findAudioFile later searches
        // this same directory.
        val engineRecPath = File(context.externalCacheDir ?: context.cacheDir, "asr")
        if (!engineRecPath.exists()) {
            engineRecPath.mkdirs()
        }
        engine.setOptionString(
            "asr_rec_path",
            engineRecPath.absolutePath
        )
        asrDir = engineRecPath
        engine.setOptionInt("sample_rate", initConfig.sampleRate)
        engine.setOptionInt("channel", initConfig.configChannel)
        engine.setOptionString("asr_address", initConfig.address)
        engine.setOptionString("asr_uri", initConfig.uri)
        engine.setOptionString("appid", initConfig.appId)
        engine.setOptionString("token", initConfig.token)
        engine.setOptionString("asr_cluster", initConfig.cluster)
        engine.setOptionInt("asr_conn_timeout", initConfig.connTimeout)
        engine.setOptionInt("asr_recv_timeout", initConfig.recvTimeout)
        engine.setOptionInt(
            "asr_max_retry_times",
            initConfig.maxRetryTimes
        )
    }

    private fun applyStartOptions(config: AsrStartConfig) {
        engine?.apply {
            setOptionBoolean("asr_enable_ddc", config.enableDdc)
            setOptionBoolean("asr_enable_itn", config.enableItn)
            setOptionBoolean(
                "asr_show_nlu_punctuation",
                config.enableNluPunctuation
            )
            setOptionString("asr_language", config.language)
            setOptionBoolean("asr_auto_stop", config.autoStop)
            setOptionBoolean("asr_disable_end_punc", config.disableEndPunc)
            setOptionString("asr_result_type", config.resultType)
            setOptionInt(
                "asr_vad_start_silence_time",
                config.vadStartSilenceTime
            )
            setOptionInt(
                "asr_vad_end_silence_time",
                config.vadEndSilenceTime
            )
            setOptionString("asr_vad_mode", config.vadMode)
            setOptionInt(
                "vad_max_speech_duration",
                config.vadMaxSpeechDuration
            )
            setOptionBoolean("enable_get_volume", config.enableGetVolume)
            setOptionString("asr_correct_words", config.correctWords)
        }
    }

    private fun createSpeechListener(): SpeechEngine.SpeechListener =
        SpeechEngine.SpeechListener { type, data, len ->
            val content = data.toString(Charsets.UTF_8)
            notifyListeners(type, content)
        }

    private fun notifyListeners(type: Int, data: String) {
        listeners.forEach { listener ->
            listener.onStatus(type, data)
        }
    }

    override fun release() {
        // apply returns the engine itself, so the elvis return fires only when no engine exists.
        engine?.apply {
            destroyEngine()
        } ?: return
        // initConfig is kept. A later init with an equal config therefore skips release but still
        // builds a new engine, because engine is null.
        this.engine = null
    }

    override fun stop(): Boolean {
        // Without an engine this returns false; otherwise it succeeds only when directive 1001
        // answers 0.
        val engine = engine ?: return false
        val stopResult = engine.sendDirective(1001, "")
        return stopResult == 0
    }
}

package cn.albevex.aistory.voice.tts

/**
 * The settings of one playTts call; the engine reads none of them yet.
 */
class TtsPlayConfig

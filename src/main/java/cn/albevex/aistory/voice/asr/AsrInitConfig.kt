/*
 * Bundles the settings used to start speech recognition: user and device ids, debug path and log
 * level, sample rate and channel count, server address, path and cluster, timeouts, retry count,
 * recorder type, token and app id. Every field has a default, so callers pass only what differs.
 * Being Parcelable, it can travel in an Intent or Bundle. Its fields are written and read purely
 * by position.
 */
package cn.albevex.aistory.voice.asr

import android.os.Parcel
import android.os.Parcelable

/**
 * 自定义的ASR参数
 */
data class AsrInitConfig(
    val uid: String = "unknown",
    val deviceId: String = "",
    val debugPath: String = "",
    val logLevel: String = "DEBUG",
    val sampleRate: Int = 8000,
    val configChannel: Int = 1,
    val address: String = "wss://openspeech.bytedance.com",
    val uri: String = "/api/v2/asr",
    val cluster: String = "volcengine_input_common",
    val connTimeout: Int = 3000,
    val recvTimeout: Int = 5000,
    val maxRetryTimes: Int = 0,
    val recorderType: String = "Recorder",
    val token: String = "",
    var appId: String = ""
) : Parcelable {

    /**
     * Writes strings and ints in constructor order, so a new field must be added here and in
     * createFromParcel at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(deviceId)
        parcel.writeString(debugPath)
        parcel.writeString(logLevel)
        parcel.writeInt(sampleRate)
        parcel.writeInt(configChannel)
        parcel.writeString(address)
        parcel.writeString(uri)
        parcel.writeString(cluster)
        parcel.writeInt(connTimeout)
        parcel.writeInt(recvTimeout)
        parcel.writeInt(maxRetryTimes)
        parcel.writeString(recorderType)
        parcel.writeString(token)
        parcel.writeString(appId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AsrInitConfig> {
        /**
         * Each string is forced non-null with !!, which holds because every string field is
         * non-null when written. The ints are read back by position between them.
         */
        override fun createFromParcel(parcel: Parcel): AsrInitConfig {
            return AsrInitConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AsrInitConfig?> {
            return arrayOfNulls(size)
        }
    }
}

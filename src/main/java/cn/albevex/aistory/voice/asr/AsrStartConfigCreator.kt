/*
 * Rebuilds an AsrStartConfig from a Parcel, reading each value in the exact order
 * AsrStartConfig.writeToParcel wrote it.
 */
package cn.albevex.aistory.voice.asr

import android.os.Parcel
import android.os.Parcelable

internal class AsrStartConfigCreator : Parcelable.Creator<AsrStartConfig> {

    /**
     * Any nonzero int becomes true. Each !! read throws if a string comes back null, which
     * writeToParcel does not produce because every string field is non-null.
     */
    override fun createFromParcel(parcel: Parcel): AsrStartConfig {
        return AsrStartConfig(
            enableDdc = parcel.readInt() != 0,
            enableItn = parcel.readInt() != 0,
            resultType = parcel.readString()!!,
            language = parcel.readString()!!,
            vadMode = parcel.readString()!!,
            enableGetVolume = parcel.readInt() != 0,
            correctWords = parcel.readString()!!,
            disableEndPunc = parcel.readInt() != 0,
            enableNluPunctuation = parcel.readInt() != 0,
            autoStop = parcel.readInt() != 0,
            vadStartSilenceTime = parcel.readInt(),
            vadEndSilenceTime = parcel.readInt(),
            vadMaxSpeechDuration = parcel.readInt()
        )
    }

    /**
     * Returns a null-filled array of the requested size.
     */
    override fun newArray(size: Int): Array<AsrStartConfig?> = arrayOfNulls(size)
}

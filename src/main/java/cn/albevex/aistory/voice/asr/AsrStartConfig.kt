/*
 * Holds the options for starting speech recognition and carries them in an Android Parcel.
 * writeToParcel flattens the fields in a fixed order, and AsrStartConfigCreator reads them back in
 * that same order.
 */
package cn.albevex.aistory.voice.asr

import android.os.Parcel
import android.os.Parcelable

data class AsrStartConfig @JvmOverloads constructor(
    val enableDdc: Boolean = true,
    val enableItn: Boolean = false,
    val resultType: String = "full",
    val language: String = "en-US",
    val vadMode: String = "",
    val enableGetVolume: Boolean = false,
    val correctWords: String = "",
    val disableEndPunc: Boolean = false,
    val enableNluPunctuation: Boolean = true,
    val autoStop: Boolean = true,
    val vadStartSilenceTime: Int = 5000,
    val vadEndSilenceTime: Int = 5000,
    val vadMaxSpeechDuration: Int = 60000
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Booleans are written as 1 or 0 ints, and this order must match AsrStartConfigCreator's
     * reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enableDdc) 1 else 0)
        dest.writeInt(if (enableItn) 1 else 0)
        dest.writeString(resultType)
        dest.writeString(language)
        dest.writeString(vadMode)
        dest.writeInt(if (enableGetVolume) 1 else 0)
        dest.writeString(correctWords)
        dest.writeInt(if (disableEndPunc) 1 else 0)
        dest.writeInt(if (enableNluPunctuation) 1 else 0)
        dest.writeInt(if (autoStop) 1 else 0)
        dest.writeInt(vadStartSilenceTime)
        dest.writeInt(vadEndSilenceTime)
        dest.writeInt(vadMaxSpeechDuration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AsrStartConfig> = AsrStartConfigCreator()
    }
}

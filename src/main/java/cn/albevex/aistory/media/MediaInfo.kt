package cn.albevex.aistory.media

import android.os.Parcel
import android.os.Parcelable

/**
 * What Dart tells about the media now playing, read from the call's map through GsonHelper; it
 * travels to MediaPlaybackService as an intent extra. Times are in seconds.
 */
data class MediaInfo(
    val mediaId: String? = null,
    val mediaTitle: String? = null,
    val albumTitle: String? = null,
    val albumImage: String? = null,
    val playbackDuration: Double = 0.0,
    val playbackTime: Double = 0.0,
    val playbackRate: Float = 1f,
    val playing: Boolean = false,
) : Parcelable {
    /**
     * createFromParcel reads the values back in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mediaId)
        parcel.writeString(mediaTitle)
        parcel.writeString(albumTitle)
        parcel.writeString(albumImage)
        parcel.writeDouble(playbackDuration)
        parcel.writeDouble(playbackTime)
        parcel.writeFloat(playbackRate)
        parcel.writeInt(if (playing) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaInfo> {
        override fun createFromParcel(parcel: Parcel): MediaInfo = MediaInfo(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readFloat(),
            parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<MediaInfo?> = arrayOfNulls(size)
    }
}

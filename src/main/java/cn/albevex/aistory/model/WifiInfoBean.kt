/*
 * Carries a Wi-Fi name and password. Gson fills it from the wifi_ssid and wifi_password keys, and
 * it passes between Android components as a Parcelable.
 */
package cn.albevex.aistory.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WifiInfoBean(
    @SerializedName("wifi_ssid")
    val wifiSsid: String?,
    @SerializedName("wifi_password")
    val password: String?
): Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wifiSsid)
        parcel.writeString(password)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WifiInfoBean> {
        /**
         * Reads the two strings in the order writeToParcel wrote them, and either may come back
         * null.
         */
        override fun createFromParcel(parcel: Parcel): WifiInfoBean =
            WifiInfoBean(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<WifiInfoBean?> = arrayOfNulls(size)
    }
}

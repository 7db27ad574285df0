/*
 * Stores a device id, an OAID and the privacy-consent flag in a private preferences file named by
 * NAME; getters return null or false until a value is written.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * Values the app keeps across restarts, in the app's shared preferences.
 */
class AppPreferences private constructor(private val prefs: SharedPreferences) {

    /**
     * Null until setDeviceId has run once in this app's data.
     */
    fun getDeviceId(): String? = prefs.getString(KEY_DEVICE_ID, null)

    /**
     * apply updates memory at once and writes to disk later, so a getter right after sees the new
     * value.
     */
    fun setDeviceId(deviceId: String) = prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()

    fun getOaid(): String? = prefs.getString(KEY_OAID, null)

    fun setOaid(oaid: String) = prefs.edit().putString(KEY_OAID, oaid).apply()

    /**
     * False by default, so consent counts as not given until setPrivacyAgreed(true).
     */
    fun isPrivacyAgreed(): Boolean = prefs.getBoolean(KEY_PRIVACY_AGREED, false)

    fun setPrivacyAgreed(agreed: Boolean) = prefs.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply()

    companion object {
        private const val NAME = "app_preferences"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_OAID = "oaid"
        private const val KEY_PRIVACY_AGREED = "privacy_agreed"

        /** Reads the application's current preferences file on each call. */
        fun getInstance(): AppPreferences =
            AppPreferences(Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE))
    }
}

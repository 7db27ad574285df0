package privacy

import prefs.AppPreferences

/** The user's consent to the privacy policy, kept across restarts. */
object PrivacyStatusHelper {
    fun status(): Boolean = AppPreferences.getInstance().isPrivacyAgreed()

    fun setAgreed(agreed: Boolean) = AppPreferences.getInstance().setPrivacyAgreed(agreed)
}

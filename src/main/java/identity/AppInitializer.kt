package identity

import privacy.PrivacyStatusHelper

/** The app is set up once the user has agreed to the privacy policy. */
object AppInitializer {
    fun isReady(): Boolean = PrivacyStatusHelper.status()
}

package imageutil

import android.content.res.Configuration
import androidx.core.os.ConfigurationCompat

/**
 * The key of the parts of this configuration that select resources (the resource qualifiers):
 * two configurations that may pick different resources get different keys.
 */
fun Configuration.configKey(): String = listOf(
    mcc, mnc, ConfigurationCompat.getLocales(this).toLanguageTags(), screenLayout,
    smallestScreenWidthDp, screenWidthDp, screenHeightDp, orientation, uiMode, densityDpi,
    touchscreen, keyboard, keyboardHidden, navigation,
).joinToString("-")

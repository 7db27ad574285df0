package app.cache.key

import android.content.ContentResolver
import android.net.Uri

import coil.request.Options

import imageutil.configKey

/**
 * Generates a key for [Uri]s.
 *
 */
internal class UriKeyGenerator : KeyGenerator<Uri> {

    /**
     * Other schemes key on the URI string alone, so equal strings always share one key.
     */
    override fun generateKey(data: Uri, options: Options): String {
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // We need to add the configuration to differentiate between drawable resources.
            data.toString() + '-' + options.context.resources.configuration.configKey()
        } else {
            data.toString()
        }
    }
}

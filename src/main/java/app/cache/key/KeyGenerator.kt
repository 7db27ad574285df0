package app.cache.key

import coil.request.Options

/**
 * Generates a key for an arbitrary piece of data.
 *
 */
interface KeyGenerator<in T> {

    /**
     * Returns a key for the given data.
     *
     * @param data The data to generate a key for.
     * @param options The options to use.
     */
    fun generateKey(data: T, options: Options): String?
}

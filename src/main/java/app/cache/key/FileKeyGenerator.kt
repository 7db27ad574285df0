/*
 * Builds a cache key from a file's path, optionally appending its last-modified time.
 */
package app.cache.key

import java.io.File

import coil.request.Options

/**
 * Generates a key for [File]s.
 *
 */
internal class FileKeyGenerator(
    private val addLastModifiedToFileCacheKey: Boolean,
) : KeyGenerator<File> {

    override fun generateKey(data: File, options: Options): String {
        // For example, path /a.png with modified time 1000 yields "/a.png:1000".
        return if (addLastModifiedToFileCacheKey) "${data.path}:${data.lastModified()}" else data.path
    }
}

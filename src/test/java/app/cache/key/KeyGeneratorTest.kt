/*
 * Checks the cache keys built for images loaded from files and from URIs, using a Robolectric
 * application for the request options. A file key is the plain path. With the flag on, the key
 * also changes once the file is rewritten with a new modification time. Resource URI keys vary
 * with the configuration, while other URIs are keyed by their text alone.
 */
package app.cache.key

import android.content.res.Configuration
import android.net.Uri
import coil.request.Options
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KeyGeneratorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val options = Options(app)

    @Test
    fun fileKeyIsPathAndWithFlagAlsoModificationTime() {
        val file = File(app.cacheDir, "image.png").apply { writeText("one"); setLastModified(1_000_000) }
        assertEquals(file.path, FileKeyGenerator(false).generateKey(file, options))
        val before = FileKeyGenerator(true).generateKey(file, options)
        file.writeText("two")
        file.setLastModified(2_000_000)
        assertEquals(file.path, FileKeyGenerator(false).generateKey(file, options))
        // With the flag on, the key differs after the rewrite and the move from 1,000,000 to
        // 2,000,000 ms. The flagless key stays equal to the path.
        assertNotEquals(before, FileKeyGenerator(true).generateKey(file, options))
    }

    @Test
    fun resourceUriKeyDependsOnConfigurationOtherUrisOnText() {
        // A copy of the current configuration switched to night mode, so the resource key can be
        // compared between day and night options.
        val night = Configuration(app.resources.configuration).apply {
            uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        }
        val nightOptions = Options(app.createConfigurationContext(night))
        val resource = Uri.parse("android.resource://${app.packageName}/drawable/ic_media_play")
        assertNotEquals(UriKeyGenerator().generateKey(resource, options), UriKeyGenerator().generateKey(resource, nightOptions))
        val file = Uri.parse("file:///data/art.png")
        assertEquals("file:///data/art.png", UriKeyGenerator().generateKey(file, options))
        assertEquals("file:///data/art.png", UriKeyGenerator().generateKey(file, nightOptions))
    }
}

/*
 * Checks the licence cache under Robolectric: entries are saved under a numeric video id and found
 * by that id given as a string, and a later save for the same video replaces the earlier one.
 */
package cache

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseCacheTest {
    @Test fun savedLicencesAreFoundByVideoAndReplaced() {
        val cache = LicenseCache.getInstance(RuntimeEnvironment.getApplication())
        assertNull(cache.find("7"))
        cache.save(LicenseCacheEntry().apply { videoId = 7; keySetId = byteArrayOf(1, 2); expiresAt = 10L })
        cache.save(LicenseCacheEntry().apply { videoId = 8; keySetId = byteArrayOf(3); expiresAt = 20L })
        // The second save for video 7 comes after video 8's, so find("7") must return the last one
        // ([4], 30) while video 8 keeps its own ([3]).
        cache.save(LicenseCacheEntry().apply { videoId = 7; keySetId = byteArrayOf(4); expiresAt = 30L })
        // An expired entry is still returned: the loader decides.
        val entry = cache.find("7")!!
        assertEquals(7, entry.videoId)
        assertArrayEquals(byteArrayOf(4), entry.keySetId)
        assertEquals(30L, entry.expiresAt)
        assertArrayEquals(byteArrayOf(3), cache.find("8")!!.keySetId)
    }
}

package app.player3

import app.player.StandInRig
import app.player.ViewIds
import cache.LicenseCache
import cache.LicenseCacheEntry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * DRM: the stand-in's DASH video with a Widevine config (video 4). Widevine's MediaDrm does not run
 * here, so a licence request fails and the cache rules are driven by saving entries.
 */
class DashPlaybackLoaderTest : StandInRig() {
    private val cache = LicenseCache.getInstance(activity)

    /**
     * Saves a one-byte key set id for video 4. A negative expiresIn makes the entry already
     * expired.
     */
    private fun licence(keySetId: Int, expiresIn: Long) = cache.save(LicenseCacheEntry().apply {
        videoId = 4
        this.keySetId = byteArrayOf(keySetId.toByte())
        expiresAt = System.currentTimeMillis() + expiresIn
    })

    private fun drmItem() = exo.currentMediaItem?.localConfiguration?.drmConfiguration

    @Test fun cachedLicencePlaysTheProtectedDash() {
        licence(1, 60_000)
        open(4)
        assertEquals(server.baseUrl() + "/media/dash/protected.mpd", exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertArrayEquals(byteArrayOf(1), drmItem()!!.keySetId)
        click(ViewIds.startButton)
        waitFor("start ping") { "s" in pingEvents() }
        // The start ping for this video carries "d" under "v".
        assertEquals("d", pings().last { it["e"] == "s" }["v"])
    }

    @Test fun expiredLicenceIsFetchedAgainAndPlaybackRestartsWithTheNewOne() {
        licence(1, -1)
        open(4)
        // Expired: the fetcher was started instead (its licence request fails without MediaDrm).
        assertNull(drmItem())
        val loader = DashPlaybackLoader(activity, exo, player.currentVideo, null)
        // A missing entry does not count as expired.
        assertFalse(loader.isExpired(null))
        // What the fetcher does once a licence is saved.
        licence(2, 3_600_000)
        // Plays with the cache's current entry, so the new key set id 2 replaces the expired 1.
        loader.startPlayback()
        assertArrayEquals(byteArrayOf(2), drmItem()!!.keySetId)
    }
}

package app.player3

import app.player.StandInRig
import app.player.ViewIds
import cache.LicenseCache
import cache.LicenseCacheEntry
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * DRM: the stand-in's DASH video with a Widevine config (video 4). Widevine's MediaDrm does not run
 * here, so a licence request fails and the cache rules are driven by saving entries.
 */
@RunWith(RobolectricTestRunner::class)
class DashPlaybackLoaderTest {
    private val rig = StandInRig()
    private val cache = LicenseCache.getInstance(rig.activity)

    @After fun stop() = rig.close()

    private fun licence(keySetId: Int, expiresIn: Long) = cache.save(LicenseCacheEntry().apply {
        videoId = 4
        this.keySetId = byteArrayOf(keySetId.toByte())
        expiresAt = System.currentTimeMillis() + expiresIn
    })

    private fun drmItem() = rig.exo.currentMediaItem?.localConfiguration?.drmConfiguration

    @Test fun cachedLicencePlaysTheProtectedDash() {
        licence(1, 60_000)
        rig.open(4)
        assertEquals(rig.server.baseUrl() + "/media/dash/protected.mpd", rig.exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertArrayEquals(byteArrayOf(1), drmItem()!!.keySetId)
        rig.click(ViewIds.startButton)
        rig.waitFor("start ping") { "s" in rig.events() }
        assertEquals("d", rig.pings().last { it["e"] == "s" }["v"])
    }

    @Test fun expiredLicenceIsFetchedAgainAndPlaybackRestartsWithTheNewOne() {
        licence(1, -1)
        rig.open(4)
        // Expired: the fetcher was started instead (its licence request fails without MediaDrm).
        assertNull(drmItem())
        val loader = DashPlaybackLoader(rig.activity, rig.exo, rig.player.currentVideo, null)
        assertFalse(loader.isExpired(null))
        // What the fetcher does once a licence is saved.
        licence(2, 3_600_000)
        loader.startPlayback()
        assertArrayEquals(byteArrayOf(2), drmItem()!!.keySetId)
    }
}

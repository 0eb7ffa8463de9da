package tv.brid.network

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import tv.brid.domain.Api
import tv.brid.domain.Snapshots
import tv.brid.network.location.GeoLocation

/** Each request class against the stand-in server, its answer read from FetchData. */
@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    private lateinit var server: StandInServer
    private val data = Recorder()

    @Before
    fun start() {
        server = StandInServer.start(0)
        server.applySettings()
    }

    @After
    fun stop() {
        server.stop()
        // Clears the settings applySettings made, so the next test does not inherit them.
        StandInServer.clearSettings()
    }

    @Test
    fun videoWithRelated() {
        GetVideo(GetVideoConfig(1, data, 1, "token")).call()
        val api = await { data.api }
        // The token passed in the config comes back as the result's tag.
        assertEquals("token", data.tag)
        assertEquals(listOf(1), api.Video.map { it.id })
        assertEquals(listOf(2, 3), api.Related.map { it.id })
        assertEquals(server.baseUrl() + "/media/clip.mp4", api.Video[0].source!!.sd)
        assertEquals("102", api.adSchedule!!.midrolls!![0].mobile.adSources[0].ad.id)

        val related = Recorder()
        GetRelated(1, related, 2).call()
        assertEquals(listOf(1), await { related.api }.Related.map { it.id })
    }

    @Test
    fun playlist() {
        GetPlaylist(1, 1, data).call()
        val api = await { data.api }
        assertEquals(listOf(1, 2, 3), api.Video.map { it.id })
        assertEquals(listOf(5), api.Related.map { it.id })
        assertEquals("Sample playlist", api.Playlist.name)
        // Video 2 carries "snapshots": [], which SnapshotDeserializer turns into an empty Snapshots.
        assertEquals(Snapshots(), api.Video[1].snapshots)
    }

    @Test
    fun playlistPage() {
        GetPlaylistPagination(1, 1, 2, 2, data).call()
        val api = await { data.api }
        // Page 2 of this playlist holds only video 3.
        assertEquals(listOf(3), api.Video.map { it.id })
        assertEquals(2, api.Playlist.page)
    }

    @Test
    fun playerConfig() {
        GetPlayersConfig(2, data).call()
        val api = await { data.api }
        assertEquals(2, api.Player.id)
        assertEquals(true, api.Player.autoplay)
        assertEquals("%", api.adSchedule!!.data!!.midrollData.adTimeType)
    }

    @Test
    fun latestChannelAndTag() {
        GetLatest(GetLatestConfig(1, data)).call()
        assertEquals(listOf(5, 4, 3, 2, 1), await { data.api }.Video.map { it.id })
        val channel = Recorder()
        GetPlaylistByChannel(1, channel, 2).call()
        assertEquals(listOf(3, 4), await { channel.api }.Video.map { it.id })
        val tag = Recorder()
        GetPlaylistByTag(1, tag, "segments").call()
        assertEquals(listOf(2, 3), await { tag.api }.Video.map { it.id })
    }

    @Test
    fun location() {
        GetLocation(data).call()
        assertEquals(45.5, await { data.location }.location!!.latitude!!, 0.0)
    }

    @Test
    fun errors() {
        GetVideo(GetVideoConfig(1, data, 99, null)).call()
        assertEquals("Video not found", await { data.failure })
        System.setProperty("brid.services.url", server.baseUrl() + "/media/none/") // answers 404
        val missing = Recorder()
        GetPlaylist(1, 1, missing).call()
        // A 404 and a refused connection, below, give the same message.
        assertEquals("Problem in communication", await { missing.failure })
        server.stop()
        val down = Recorder()
        GetPlaylist(1, 1, down).call()
        assertEquals("Problem in communication", await { down.failure })
        // A failure delivers no result.
        assertTrue(down.api == null)
    }

    /**
     * Null means no answer yet. Idling runs the callbacks posted to the main looper; the sleep
     * gives the request thread time. After 10 s, 10_000 ms, the test fails.
     */
    private fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }

    /**
     * Keeps the last value of each callback; a field stays null until its callback arrives.
     */
    private class Recorder : FetchData {
        var api: Api? = null
        var tag: String? = null
        var location: GeoLocation? = null
        var failure: String? = null

        override fun onResult(api: Api, tag: String?) {
            this.api = api
            this.tag = tag
        }

        override fun onLocation(location: GeoLocation) {
            this.location = location
        }

        override fun error(error: String?) {
            failure = error
        }
    }
}

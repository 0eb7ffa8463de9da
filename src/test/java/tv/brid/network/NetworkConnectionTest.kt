package tv.brid.network

import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.Player
import app.player.StandInRig
import app.player.ViewIds
import app.ui.AnalyticsListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Network: connection lost and back, from Android's ConnectivityManager (Robolectric's shadow). */
@RunWith(RobolectricTestRunner::class)
class NetworkConnectionTest {
    private val rig = StandInRig()
    private val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    private val manager = rig.activity.getSystemService(ConnectivityManager::class.java)
    private val seeks = mutableListOf<Long>()
    private val events = mutableListOf<String>()
    private var restarted: StandInServer? = null

    @After fun stop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        rig.close()
        restarted?.stop()
    }

    /** What the system reports to the registered callbacks; the values are posted to the main looper. */
    private fun network(up: Boolean) {
        shadowOf(manager).networkCallbacks.toList().forEach {
            if (up) it.onAvailable(manager.activeNetwork!!) else it.onLost(manager.activeNetwork!!)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the app's lifecycle (NetworkMonitor), reports the network up, and plays the video. */
    private fun play(videoId: Int, frames: Boolean = false) {
        rig.player.setAnalyticsListener(AnalyticsListener { event, _ -> events += event })
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        network(true)
        rig.open(videoId, frames = frames)
        rig.exo.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.positionMs
            }
        })
        rig.click(ViewIds.startButton)
        rig.waitFor("playing") { rig.exo.isPlaying && (rig.exo.isCurrentMediaItemLive || rig.exo.currentPosition > 500) }
    }

    @Test fun reportsConnectionLostAndBack() {
        val values = mutableListOf<Boolean>()
        val connection = NetworkConnection(rig.activity)
        val observer = Observer<Boolean> { values += it }
        connection.observeForever(observer)
        network(false)
        network(true)
        assertEquals(listOf(false, true), values)
        connection.removeObserver(observer)
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test fun onDemandResumesAtTheSavedPosition() {
        play(1)
        network(false)
        val saved = rig.exo.currentPosition
        network(true)
        assertEquals(listOf(saved), seeks)
        assertTrue(rig.player.getPlayerView().useController && rig.exo.playWhenReady)
    }

    @Test fun liveStopsWhenTheStreamFailsAndResumesWithoutSeeking() {
        // With a decoder the player runs out of data once the playlist can't be refreshed.
        play(5, frames = true)
        network(false)
        val port = rig.server.port()
        rig.server.stop()
        rig.waitFor("playback error", 500) { rig.exo.playerError != null }
        assertEquals(Player.STATE_IDLE, rig.exo.playbackState)
        assertTrue("neterror" in events && !rig.player.getPlayerView().useController)
        restarted = StandInServer.start(port)
        network(true)
        // Prepared again and playing from the live window, with no seek.
        assertTrue(rig.exo.playerError == null && rig.exo.playbackState != Player.STATE_IDLE && rig.exo.playWhenReady)
        assertEquals(emptyList<Long>(), seeks)
    }
}

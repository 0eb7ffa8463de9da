package tv.brid.network

import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.media3.common.Player
import app.player.StandInRig
import app.player.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Network: connection lost and back, from Android's ConnectivityManager (Robolectric's shadow). */
class NetworkConnectionTest : StandInRig() {
    private val manager = activity.getSystemService(ConnectivityManager::class.java)
    private val seeks = mutableListOf<Long>()

    /** What the system reports to the registered callbacks; the values are posted to the main looper. */
    private fun network(up: Boolean) {
        // The callbacks are copied first, so one that unregisters during the loop doesn't change
        // the collection being iterated.
        shadowOf(manager).networkCallbacks.toList().forEach {
            if (up) it.onAvailable(manager.activeNetwork!!) else it.onLost(manager.activeNetwork!!)
        }
        // Delivers the values that the callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Plays the video, the app's lifecycle (NetworkMonitor) started and the network up. */
    private fun play(videoId: Int) {
        open(videoId)
        exo.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                // Only seeks are recorded; automatic transitions and other discontinuities are
                // ignored.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.positionMs
            }
        })
        click(ViewIds.startButton)
        // A live item may never pass 500 ms of position, so being live is enough.
        waitFor("playing") { exo.isPlaying && (exo.isCurrentMediaItemLive || exo.currentPosition > 500) }
    }

    @Test fun reportsConnectionLostAndBack() {
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP) // the player's own connection stops listening
        val values = mutableListOf<Boolean>()
        val connection = NetworkConnection(activity)
        val observer = Observer<Boolean> { values += it }
        connection.observeForever(observer)
        network(false)
        network(true)
        // Exactly one value per change; observing adds no value of its own before the first
        // change.
        assertEquals(listOf(false, true), values)
        connection.removeObserver(observer)
        // Removing the only observer unregisters the system callback. The player's own listener
        // already stopped at ON_STOP.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test fun onDemandResumesAtTheSavedPosition() {
        play(1)
        network(false)
        // The position is read after the loss; the resume must seek there exactly once.
        val saved = exo.currentPosition
        network(true)
        assertEquals(listOf(saved), seeks)
        assertTrue(player.getPlayerView().useController && exo.playWhenReady)
    }

    @Test fun liveStopsWhenTheStreamFailsAndResumesWithoutSeeking() {
        // With a decoder the player runs out of data once the playlist can't be refreshed.
        play(5)
        network(false)
        val port = server.port()
        server.stop()
        waitFor("playback error", 500) { exo.playerError != null }
        assertEquals(Player.STATE_IDLE, exo.playbackState)
        assertTrue("neterror" in events && !player.getPlayerView().useController)
        // The same port is reused, so the URLs the player already holds reach the new server.
        server = StandInServer.start(port)
        network(true)
        // Prepared again and playing from the live window, with no seek.
        assertTrue(exo.playerError == null && exo.playbackState != Player.STATE_IDLE && exo.playWhenReady)
        assertEquals(emptyList<Long>(), seeks)
    }
}

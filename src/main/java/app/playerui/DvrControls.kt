/*
 * Chooses a PlaybackTimer once, from the stream duration, and forwards each position change to it.
 * Before forwarding, it seeks the player to the new position, unless the current position already
 * equals the duration.
 */
package app.playerui

import app.player2.PlayerHost
import androidx.media3.common.Timeline

class DvrControls(
    private val player: PlayerHost
) : PlaybackListener {

    private var timer: PlaybackTimer
    private var isLongForm: Boolean

    init {
        // Duration is in milliseconds, so 60_000 is one minute. For example, 45_000 selects
        // ControlsOverlayHelper and 120_000 selects LiveStreamIndicator.
        if (player.duration < 60_000L) {
            isLongForm = false
            timer = ControlsOverlayHelper(player)
        } else {
            isLongForm = true
            timer = LiveStreamIndicator(player)
        }
    }

    private fun isAtEnd(position: Long): Boolean {
        return position == player.duration
    }

    override fun onStart() {
        timer.setUp()
        return
    }

    override fun onTimelineChanged(timeline: Timeline) {
        return
    }

    override fun onEnd() {
        return
    }

    override fun onPositionChanged(position: Long) {
        if (!isAtEnd(player.currentPosition)) {
            player.seekToPosition(position)
        }

        timer.onTick(position)
    }

    fun seekToStart() {
        player.seekTo(0L)
    }

    fun seekToEnd() {
        // Going through onPositionChanged means the timer also ticks with the duration, so the
        // live styling updates.
        onPositionChanged(player.duration)
    }
}

package ad.schedule

import brid.player.ProgressAnalyticsTracker
import androidx.media3.exoplayer.ExoPlayer

/**
 * Schedules progress callbacks at 25, 50 and 75 percent of duration.
 */
internal class QuartileTrigger(
    _player: ExoPlayer,
    private val duration: Long,
    receiver: ProgressAnalyticsTracker
) : AdTrigger<ProgressAnalyticsTracker>(_player) {

    init {
        // The duration is in seconds. For example, a duration of 10 gives 2500 ms at 25 percent.
        scheduleTrigger((0.25 * duration * 1_000).toLong(), receiver, 25)
        scheduleTrigger((0.5 * duration * 1_000).toLong(), receiver, 50)
        scheduleTrigger((0.75 * duration * 1_000).toLong(), receiver, 75)
    }
}

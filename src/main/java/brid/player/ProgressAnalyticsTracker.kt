package brid.player

import ad.schedule.AdCheckListener

/**
 * Listener to check progress for analytics events.
 *
 * @property analyticsSender The analytics sender to dispatch progress events.
 */
internal class ProgressAnalyticsTracker(private val analyticsSender: AnalyticsSender) : AdCheckListener {

    /**
     * Triggers progress events according to playback progress.
     *
     * @param progress Current progress of the video.
     * @param percent Current percentage of video played.
     */
    override fun onPosition(progress: Long, percent: Int?) {
        // Events fire only on exactly 25, 50 or 75; a percent that skips a value sends nothing for
        // that quarter, and a repeated value sends it again.
        percent?.let {
            when (it) {
                25 -> analyticsSender.send(AnalyticData(eventTag = "fq"))
                50 -> analyticsSender.send(AnalyticData(eventTag = "sq"))
                75 -> analyticsSender.send(AnalyticData(eventTag = "tq"))
            }
        }
    }
}

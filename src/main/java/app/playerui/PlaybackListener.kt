package app.playerui

import b1.s0_2

/**
 * Positions are compared against PlayerHost.duration, so both share one unit.
 */
interface PlaybackListener {

    fun onStart()

    fun onTimelineChanged(timeline: s0_2)

    fun onEnd()

    fun onPositionChanged(position: Long)
}

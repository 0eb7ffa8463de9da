/*
 * Callbacks for playback start, timeline change, end and position updates.
 */
package app.playerui

import androidx.media3.common.Timeline

interface PlaybackListener {

    fun onStart()

    fun onTimelineChanged(timeline: Timeline)

    fun onEnd()

    fun onPositionChanged(position: Long)
}

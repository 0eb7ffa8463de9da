package app.playerui

/**
 * Chosen by stream length in DvrControls, which forwards every position to it.
 */
interface PlaybackTimer {

    fun setUp()

    /**
     * Player position changed, time to update.
     */
    fun onTick(position: Long)
}

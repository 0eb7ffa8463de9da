package brid.player

/**
 * Drives playback of the player's video list: starting, ads around the videos, navigation,
 * renditions and network recovery.
 */
interface PlaybackController {

    /** Creates the loader for the current video. */
    fun start()

    /** Plays the current video's prerolls first; playback follows when they complete. */
    fun playAds()

    /** Plays the current video straight away. */
    fun playCurrentVideo()

    /** Starts the current video through its loader, which applies the monetization strategy. */
    fun startPlay()

    /** Prepares the current video again, with its ads. */
    fun restart()

    fun resumePlayback()

    fun onPlayPauseChanged()

    fun onAdsCompleted(type: Int, play: Boolean?)

    fun onVideoEnded(skippedTime: Long)

    fun onFirstFrameRendered()

    fun onNextVideoCalled()

    fun onPreviousVideoCalled()

    /** Jumps to the video at the given playlist position. */
    fun onVideoSeeked(position: Int)

    /** Seeks to a position in the current video and checks the ads due there. */
    fun onPositionSeeked(skipped: Long)

    fun showRenditions()

    fun changeRendition(option: String, currentPosition: Long)

    /** Called when the network is lost: ads are released and the controls hidden. */
    fun hideControls()

    /** Called when the network comes back. */
    fun onNetworkConnectionSuccess()

    /**
     * Called when the next-video countdown is dismissed. The countdown itself is what advances,
     * so there is nothing else to cancel.
     */
    fun cancelAutoplay() {}
}

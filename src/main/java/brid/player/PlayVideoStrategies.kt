package brid.player

/**
 * Strategies applied to the engine when playback is started.
 */
internal object PlayVideoStrategies {
    /**
     * Play strategy.
     */
    val playAction: (PlaybackController) -> Unit = { engine -> engine.playCurrentVideo() }

    /**
     * Paused strategy.
     */
    val pauseAction: (PlaybackController) -> Unit = { engine -> engine.playAds() }
}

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
     * Ads-first strategy: the prerolls play before the video.
     */
    val playAdsAction: (PlaybackController) -> Unit = { engine -> engine.playAds() }
}

package brid.player

import app.player2.PlayerHost

/**
 * State manager for player UI controller buttons.
 *
 * @property bridPlayer Player whose controls are updated.
 * @property currentIndex Current index of the video in the playlist.
 * @property videoCount Number of videos in the playlist.
 */
internal class ControllerUiStates(
    private val bridPlayer: PlayerHost,
    private var currentIndex: Int,
    private val videoCount: Int
) {

    /**
     * A next video exists only while currentIndex is below videoCount - 1; with videoCount 5, index
     * 3 shows next and index 4 hides it.
     */
    private val canGoNext: Boolean
        get() = currentIndex < videoCount - 1
    /**
     * Previous is hidden only on the first item, index 0.
     */
    private val canGoPrevious: Boolean
        get() = currentIndex > 0

    /**
     * Update the current video index.
     *
     * @param index The new index of the video.
     */
    fun setCurrentIndex(index: Int) {
        currentIndex = index
    }

    /**
     * Updates the visibility of the next and previous buttons.
     */
    fun updateControls() {
        // Visibility is recomputed from the index at call time, so setCurrentIndex must run before
        // this to take effect.
        with(bridPlayer) {
            setNextButtonVisibility(canGoNext)
            setPreviousButtonVisibility(canGoPrevious)
        }
    }
}

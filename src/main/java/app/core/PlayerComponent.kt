package app.core

/**
 * A part of the player that runs alongside playback and follows its pause and release.
 */
interface PlayerComponent {
    /** Kind of the component; the registry holds one component of each kind. */
    fun getKind(): Int

    /**
     * Called when a component of the same kind replaces this one, or when the registry releases
     * all.
     */
    fun release()

    fun pause()

    /** Playback moved on: a paused component continues. */
    fun onTick(position: Int)
}

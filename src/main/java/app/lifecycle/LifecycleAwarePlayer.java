package app.lifecycle;

/**
 * A player that follows the app's lifecycle through the {@link PlayerRegistry}.
 */
public interface LifecycleAwarePlayer {

    int getPlayerType();

    void killAdPlayer();

    void onPauseEvent();

    /**
     * State 1 resumes playback, state 2 leaves it as it is.
     */
    void onResumeEvent(int state);

    /**
     * Does nothing by default; only players with work to do on stop override it.
     */
    default void onStop() {}
}

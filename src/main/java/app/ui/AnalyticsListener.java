package app.ui;

/**
 * Receives the player's events, each with the tag of the player that sent it.
 */
public interface AnalyticsListener {

    void onEvent(String event, String playerTag);

    /**
     * The name the ad controller sends its events under.
     */
    default void send(String event, String playerTag) {
        onEvent(event, playerTag);
    }
}

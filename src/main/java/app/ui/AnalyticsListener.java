package app.ui;

/**
 * Receives the player's events, each with the tag of the player that sent it.
 */
public interface AnalyticsListener {

    void onEvent(String event, String playerTag);
}

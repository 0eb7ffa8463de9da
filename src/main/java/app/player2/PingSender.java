package app.player2;

/**
 * Sends an analytics ping URL.
 */
public interface PingSender {
    /**
     * Nothing is returned, so the caller never learns how the send went.
     */
    void send(String url);
}

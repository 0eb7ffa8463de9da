package callback;

/**
 * Told once when an operation ends; the exception is null on success.
 */
public interface CompletedCallback {
    void onCompleted(Exception ex);
}

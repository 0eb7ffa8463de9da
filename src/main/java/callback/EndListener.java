package callback;

/**
 * Told when a source has no more data; the exception is null when it ended normally.
 */
public interface EndListener {
    /**
     * Test ex for null to tell a normal end from a failure.
     */
    void onEnd(Exception ex);
}

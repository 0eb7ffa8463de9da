package app.controls;

/**
 * Hears how the next-video countdown ended.
 */
public interface CountdownListener {

    /** The viewer dismissed the countdown. */
    void onDismissed();

    /** The countdown ran out. */
    void onCompleted();
}

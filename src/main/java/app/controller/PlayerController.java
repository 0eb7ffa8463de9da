package app.controller;

import android.view.View;

/**
 * A view that acts on double taps on the player view, as forwarded by the
 * {@link ControllerManager}.
 */
public interface PlayerController {

    /**
     * @param playerView The player view that was tapped.
     * @param x Horizontal position of the tap within it.
     */
    void onDoubleTap(View playerView, float x);

    /** No further tap came within the double-tap time. */
    void onDoubleTapFinished();
}

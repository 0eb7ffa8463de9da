package app.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture listener of the player view: a single tap clicks the view (showing or hiding its
 * controls) and a double tap goes to the attached controller. Taps that follow within the
 * double-tap time count as further double taps.
 */
public class ControllerManager extends GestureDetector.SimpleOnGestureListener {

    /**
     * How long after the last double tap further taps still count as double taps.
     */
    private static final long DOUBLE_TAP_MS = 650L;

    private final View rootView;
    /**
     * Main looper, so finish always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerController controller;
    private boolean doubleTapping;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            doubleTapping = false;
            if (controller != null) {
                controller.onDoubleTapFinished();
            }
        }
    };

    public ControllerManager(View rootView) {
        this.rootView = rootView;
    }

    public void attachController(PlayerController controller) {
        this.controller = controller;
    }

    public PlayerController getController() {
        return controller;
    }

    /** Stops a pending double-tap run and drops the controller. */
    public void release() {
        handler.removeCallbacks(finish);
        doubleTapping = false;
        controller = null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // During a double-tap run every tap up counts as another double tap, without waiting for
        // confirmation.
        if (doubleTapping) {
            onDoubleTap(e);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A tap confirmed during a run is consumed and does not click the view.
        return doubleTapping || rootView.performClick();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Without a controller, a double tap neither starts a run nor is consumed.
        if (controller == null) {
            return false;
        }
        doubleTapping = true;
        // Each double tap restarts the timer, so the run ends DOUBLE_TAP_MS after the last one.
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, DOUBLE_TAP_MS);
        controller.onDoubleTap(rootView, e.getX());
        return true;
    }
}

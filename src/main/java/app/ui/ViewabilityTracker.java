package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.controls.DeviceUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Calls back once the view has been at least half visible for two seconds without a break (a
 * viewable impression). It reports at most once; stop halts the check and start begins it anew.
 */
public class ViewabilityTracker {

    private static final long CHECK_INTERVAL_MS = 250L;
    private static final long VISIBLE_FOR_MS = 2000L;
    private static final int VISIBLE_PERCENT = 50;

    private final View view;
    private final Function0<Unit> onViewable;
    /**
     * The main looper runs every check on the UI thread, where the view may be read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long visibleFor;
    private boolean reported;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Any check below 50% resets the count, so the time must be unbroken: eight visible
            // checks of 250 ms reach 2000.
            visibleFor = DeviceUtils.getVisiblePercent(view) >= VISIBLE_PERCENT ? visibleFor + CHECK_INTERVAL_MS : 0L;
            if (visibleFor >= VISIBLE_FOR_MS) {
                // Set before the callback, so a start called from inside the callback schedules
                // nothing.
                reported = true;
                onViewable.invoke();
            } else {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public ViewabilityTracker(View view, Function0<Unit> onViewable) {
        this.view = view;
        this.onViewable = onViewable;
    }

    public void start() {
        // Clears a pending check, so two calls to start never run two loops.
        stop();
        if (!reported) {
            // Visible time gathered before a stop is discarded.
            visibleFor = 0L;
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}

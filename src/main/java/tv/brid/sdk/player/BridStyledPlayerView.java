/*
 * Extends the media3 PlayerView so touches feed a gesture detector whose listener is a
 * ControllerManager, and links a PlayerController named by a styled attribute. The constructor
 * reads that reference, and onAttachedToWindow finds the view in the parent and passes it to the
 * manager. After release, gesture handling stops and touches go to the base view. It also computes
 * how many buttons fit across its width and how many player features are enabled.
 */
package tv.brid.sdk.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.media3.ui.PlayerView;

import tv.brid.domain.Player;

import app.player.PlayerStyleables;
import app.player.ViewIds;

import app.ui.ViewIdHolder;
import app.controller.ControllerManager;
import app.controller.PlayerController;

public class BridStyledPlayerView extends PlayerView {

    /**
     * -1 means no controller reference was given, and onAttachedToWindow then skips the lookup.
     */
    private int controllerRefId = -1;
    private GestureDetectorCompat gestureDetector;
    /**
     * Returned by countFittingButtons when a width is still unknown.
     */
    private int defaultSpan = 5;
    /**
     * Created during field initialisation, after the PlayerView constructor and before init, which
     * uses it as the gesture listener.
     */
    private ControllerManager controllerManager = new ControllerManager(this.getRootView());
    private boolean gestureEnabled = true;
    private PlayerController controller = null;

    public BridStyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        gestureDetector = new GestureDetectorCompat(context, controllerManager);

        if (attrs != null) {
            TypedArray styledAttributes = context != null ? context.obtainStyledAttributes(attrs, PlayerStyleables.playerViewStyleable, 0, 0) : null;

            controllerRefId = styledAttributes != null ?
                    styledAttributes.getResourceId(PlayerStyleables.controllerAttr, -1) : -1;

            if (styledAttributes != null) {
                styledAttributes.recycle();
            }
        }
    }

    public void release() {
        controllerManager.release();
        this.gestureEnabled = false;
    }


    // Number of items that fit beside the reserved view; falls back to the default when widths are unknown.
    public int countFittingButtons() {
        int width = this.getWidth();

        // A zero width, as before layout, is replaced by 1, which the check below treats as
        // unknown; a real width of 1 is treated the same way.
        int reservedWidth = findViewById(ViewIdHolder.reservedViewId).getWidth() != 0 ? findViewById(ViewIdHolder.reservedViewId).getWidth() : 1;
        int buttonWidth = findViewById(ViewIds.itemViewId).getWidth() != 0 ? findViewById(ViewIds.itemViewId).getWidth() : 1;


        if (width != 1 && reservedWidth != 1 && buttonWidth != 1) {
            // Integer division truncates. Example: (1080 - 120) / 96 = 10.
            return (width - reservedWidth) / buttonWidth;
        }else{
            return defaultSpan;
        }
    }

    /**
     * Counts which of the five player feature flags are on, giving a value from 0 to 5; player
     * must be non-null.
     */
    public int countEnabledItems(Player player) {
        int enabledItems = 0;

        if (player.getFullscreen()) enabledItems++;
        if (player.getCogwheel()) enabledItems++;
        if (player.getShareScreen()) enabledItems++;
        if (player.getPlaylistScreen()) enabledItems++;
        if (player.getVolume()) enabledItems++;

        return enabledItems;
    }


    /**
     * Reads from the manager, not from the controller field that setController also sets.
     */
    public PlayerController getController() {
        return controllerManager.getController();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (controllerRefId != -1) {
            try {
                // A parent that is not a View makes this cast throw ClassCastException, which the
                // catch logs instead of propagating.
                View view = (View) this.getParent();
                if (view != null) {
                    View controller = view.findViewById(controllerRefId);
                    // A view with this id that is not a PlayerController is ignored without any
                    // log.
                    if (controller instanceof PlayerController) {
                        this.setController((PlayerController) controller);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DoubleTapPlayerView", "controllerRef is either invalid or not PlayerDoubleTapListener: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While enabled, every event is consumed and given to the detector, so the base
        // PlayerView's own touch handling does not run.
        if (this.gestureEnabled) {
            this.gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setController(PlayerController playerController) {
        this.controllerManager.attachController(playerController);
        controller = playerController;
    }

}

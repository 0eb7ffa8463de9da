package tv.brid.sdk.player.ui.double_tap_layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.controller.PlayerController;
import tv.brid.sdk.player.BridStyledPlayerView;

/**
 * Overlay that seeks on double taps on the player view: the gesture listener decides the
 * direction from the tap position, and the overlay shows the seconds skipped until the taps stop.
 */
public class BridPlayerOverlay extends FrameLayout implements PlayerController {

    /**
     * Shows and hides the overlay and decides each double tap.
     */
    public interface GestureListener {
        void hideOverlay();

        void showOverlay();

        /**
         * True seeks forward, false back, and null does not seek.
         */
        Boolean shouldSeekForward(Player player, BridStyledPlayerView playerView, float x);
    }

    private final TextView seekText;
    private GestureListener gestureListener;
    private ExoPlayer player;
    /** Seconds skipped per tap. */
    private int seekIncrement = 10;
    /**
     * The signed seconds of the current run of taps: forward adds and back subtracts.
     * onDoubleTapFinished resets it.
     */
    private int skipped;

    public BridPlayerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekText = new TextView(context);
        seekText.setTextColor(Color.WHITE);
        addView(seekText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    /**
     * @param seconds Seconds skipped per tap.
     */
    public void setSeekIncrement(int seconds) {
        seekIncrement = seconds;
    }

    @Override
    public void onDoubleTap(View playerView, float x) {
        // The tap is ignored without a player, without a listener, or on any view other than
        // BridStyledPlayerView.
        if (player == null || gestureListener == null || !(playerView instanceof BridStyledPlayerView)) {
            return;
        }
        Boolean forward = gestureListener.shouldSeekForward(player, (BridStyledPlayerView) playerView, x);
        if (forward == null) {
            return;
        }
        // The long literal makes the multiplication long, so it cannot overflow int. E.g. 10 s
        // gives 10000 ms.
        long step = seekIncrement * 1000L;
        long position = forward ? player.getCurrentPosition() + step : player.getCurrentPosition() - step;
        long duration = player.getDuration();
        // A duration of zero or less means it is unknown, so only the start is clamped, to 0.
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        player.seekTo(Math.max(position, 0L));
        // This adds the full step even when the seek was clamped at either end, so the text can
        // show more than the position moved.
        skipped += forward ? seekIncrement : -seekIncrement;
        // E.g. two forward taps show "+20 s", three back taps "-30 s", and a net zero shows "0 s".
        seekText.setText((skipped > 0 ? "+" : "") + skipped + " s");
        gestureListener.showOverlay();
    }

    @Override
    public void onDoubleTapFinished() {
        skipped = 0;
        if (gestureListener != null) {
            gestureListener.hideOverlay();
        }
    }
}

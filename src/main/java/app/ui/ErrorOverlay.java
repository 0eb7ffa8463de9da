/*
 * Shows a translucent panel with the message and a Retry button over the player's view group, and
 * removes it on dismiss or retry. One overlay field tracks the panel so show and dismiss work on
 * the same view.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Error message and retry button laid over the player view. Retrying dismisses the overlay first.
 */
public class ErrorOverlay implements ErrorDisplay {

    private final ViewGroup playerView;
    private View overlay;

    public ErrorOverlay(View playerView) {
        // A view that is not a ViewGroup throws ClassCastException here, at construction.
        this.playerView = (ViewGroup) playerView;
    }

    @Override
    public void show(String message, Function0<Unit> onRetry) {
        // Removes any earlier panel first, so repeated show calls replace the panel instead of
        // stacking one on another.
        dismiss();
        LinearLayout layout = new LinearLayout(playerView.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Alpha 204 of 255 makes the black about 80% opaque.
        layout.setBackgroundColor(Color.argb(204, 0, 0, 0));
        // Being clickable, the panel takes the touches and does not pass them to the player
        // underneath.
        layout.setClickable(true);
        TextView text = new TextView(playerView.getContext());
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        layout.addView(text);
        Button retry = new Button(playerView.getContext());
        retry.setText("Retry");
        retry.setOnClickListener(v -> {
            // Dismissing before the callback means a retry that calls show again gets a new panel,
            // which this click does not then remove.
            dismiss();
            onRetry.invoke();
        });
        layout.addView(retry);
        overlay = layout;
        playerView.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dismiss() {
        if (overlay != null) {
            playerView.removeView(overlay);
            overlay = null;
        }
    }
}

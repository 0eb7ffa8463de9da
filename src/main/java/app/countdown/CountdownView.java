/*
 * Shows an up-next screen and counts down from five seconds, telling the listener whether the
 * count ran out or the viewer tapped it away. Attaching to a window resets and starts the count
 * and detaching stops it; setPoster only changes the name and image shown.
 */
package app.countdown;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.controls.CountdownListener;
import tv.brid.domain.Video;

/**
 * Up-next screen over the player: the next video's poster and name with a countdown. The count
 * runs while the view is attached; reaching zero completes it and a tap dismisses it.
 */
public class CountdownView extends FrameLayout {

    private static final int SECONDS = 5;

    private final ImageView poster;
    private final TextView text;
    private CountdownListener listener;
    private String nextName = "";
    private int remaining = SECONDS;

    /**
     * Runs once a second: at attach the text shows 5, then 4, 3, 2 and 1 after each second; on the
     * fifth run remaining reaches 0, the listener hears the count completed and no further run is
     * posted.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                if (listener != null) {
                    listener.onCompleted();
                }
            } else {
                showRemaining();
                postDelayed(this, 1000L);
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Dimmed so the white text, added after it and so drawn on top, stays readable.
        poster.setAlpha(0.5f);
        addView(poster, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            // Cancelling the pending run stops the count, so a dismissed countdown never also
            // completes.
            removeCallbacks(tick);
            if (listener != null) {
                listener.onDismissed();
            }
        });
    }

    public void setCountFinishedListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setPoster(Video video) {
        nextName = video.getName() != null ? video.getName() : "";
        showRemaining();
        Glide.with(getContext().getApplicationContext()).load(video.getImage()).into(poster);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset here so a view attached again starts from the full five seconds.
        remaining = SECONDS;
        showRemaining();
        postDelayed(tick, 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void showRemaining() {
        text.setText("Up next in " + remaining + "\n" + nextName);
    }
}

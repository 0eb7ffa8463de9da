/*
 * Builds a black frame holding a poster image that fills it and a centred play icon, and passes
 * taps on to a listener that can be set at any time, together with the video shown last. Both bind
 * and update go through show, which stores the video and starts an asynchronous Glide load into
 * the image; update applies the corner radius first. The click handler reads the listener and
 * video fields when the tap happens, so a listener set after binding still hears taps, and a tap
 * before any video is shown passes null.
 */
package app.player2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.player.DrawableIds;
import tv.brid.domain.Player;
import tv.brid.domain.Video;

/**
 * The video's poster image with a play button, shown before playback. A tap reports the video to
 * the poster listener.
 */
public class PosterView extends FrameLayout {

    /**
     * Hears taps on the poster.
     */
    public interface PosterListener {
        void onPosterClick(Video video);
    }

    private final ImageView image;
    private final ImageView playButton;
    private PosterListener listener;
    private Video video;
    private int cornerRadius;

    public PosterView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        image = new ImageView(context);
        // FIT_CENTER keeps the poster's aspect ratio, so any space left around it shows the black
        // background set above.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new ImageView(context);
        playButton.setImageResource(DrawableIds.playIcon);
        // Added after the image, so the FrameLayout draws the icon on top of the poster.
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onPosterClick(this.video);
            }
        });
    }

    /**
     * Shows the first video's poster for the given player config.
     */
    public void bind(Player player, Video video) {
        show(video);
    }

    public void update(Video video, int cornerRadius) {
        setCornerRadius(cornerRadius);
        show(video);
    }

    public void setShowPlayButton(boolean show) {
        playButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A radius of 0 or less leaves the corners square.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (cornerRadius > 0) {
            // The outline is read at query time from the view's current size and the field, so a
            // 200x100 view with radius 16 clips to a 200x100 rounded rect with 16-pixel corners.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), PosterView.this.cornerRadius);
                }
            });
        }
        // At 0 or below, any earlier provider stays installed but clipping is turned off.
        setClipToOutline(cornerRadius > 0);
    }

    public void setBridPosterListener(PosterListener listener) {
        this.listener = listener;
    }

    private void show(Video video) {
        this.video = video;
        // The request is tied to the application context rather than an Activity. The field is set
        // before the load, so a null video is stored and then throws NullPointerException here.
        Glide.with(getContext().getApplicationContext()).load(video.getImage()).into(image);
    }
}

/*
 * Keeps the player's optional controls and branding logo in line with the player config. Every
 * visibility setter goes through one helper that shows a view only while controls are enabled and
 * the requested flag is true. The logo view is made on the first showBranding call, added to the
 * root view and reused after that.
 */
package app.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.player.PlayerUtils;
import app.player.ViewIds;

/**
 * Shows and hides the optional controls by the player config, and the partner's branding logo.
 * While controls are disabled every optional control stays hidden.
 */
public class ControlsManager {

    private final Context context;
    private final View rootView;
    /**
     * Read only when a visibility setter runs, so changing it leaves views that are already shown
     * or hidden as they are until they are set again.
     */
    private boolean controlsEnabled = true;
    private ImageView brandingView;

    public ControlsManager(Context context, View rootView, ViewGroup controlsBar) {
        this.context = context;
        this.rootView = rootView;
    }

    public void setControlsEnabled(Boolean enabled) {
        controlsEnabled = enabled;
    }

    public void setVolumeVisible(Boolean visible, View button) {
        setVisible(button, visible);
    }

    public void setFullscreenVisible(Boolean visible, View button) {
        setVisible(button, visible);
    }

    public void setPlaylistVisible(Boolean visible, View button) {
        setVisible(button, visible);
    }

    public void setShareVisible(Boolean visible, View button) {
        setVisible(button, visible);
    }

    /** The cogwheel is the rendition selector. */
    public void setCogwheelVisible(Boolean visible) {
        setVisible(rootView.findViewById(ViewIds.rendition), visible);
    }

    public void setTitleBarVisible(Boolean visible) {
        setVisible(rootView.findViewById(ViewIds.title), visible);
    }

    /**
     * Places the logo in a corner of the player: pos 1 is top left, 2 top right, 3 bottom right
     * and 4 bottom left; any other value is top right. Tapping it opens url.
     */
    public void showBranding(Integer pos, String img, String url) {
        // Made once and kept, so repeated calls move and reload the same logo instead of stacking
        // new views.
        if (brandingView == null) {
            brandingView = new ImageView(context);
            ((ViewGroup) rootView).addView(brandingView);
        }
        int size = PlayerUtils.dpToPxInt(40, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, corner(pos));
        int margin = PlayerUtils.dpToPxInt(8, context);
        params.setMargins(margin, margin, margin, margin);
        brandingView.setLayoutParams(params);
        // With no url the click listener is cleared and a tap on the logo does nothing; the
        // new-task flag lets the link open when the context is not an activity.
        brandingView.setOnClickListener(url == null ? null
                : v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        // Loading through the application context keeps the image request apart from any
        // activity's lifecycle.
        Glide.with(context.getApplicationContext()).load(img).into(brandingView);
        brandingView.setVisibility(View.VISIBLE);
        // Raises the logo above the player views that were added to the root before it.
        brandingView.bringToFront();
    }

    public void hideBranding() {
        // Before the first showBranding call there is no logo, so hiding does nothing.
        if (brandingView != null) {
            brandingView.setVisibility(View.GONE);
        }
    }

    private int corner(Integer pos) {
        if (pos == null) {
            return Gravity.TOP | Gravity.END;
        }
        switch (pos) {
            case 1:
                return Gravity.TOP | Gravity.START;
            case 3:
                return Gravity.BOTTOM | Gravity.END;
            case 4:
                return Gravity.BOTTOM | Gravity.START;
            default:
                return Gravity.TOP | Gravity.END;
        }
    }

    private void setVisible(View view, Boolean visible) {
        if (view != null) {
            // A view missing from the layout is skipped; enabled controls with visible false, or
            // disabled controls with visible true, both give GONE.
            view.setVisibility(controlsEnabled && visible ? View.VISIBLE : View.GONE);
        }
    }
}

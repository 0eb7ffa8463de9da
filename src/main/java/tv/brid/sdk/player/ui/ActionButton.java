package tv.brid.sdk.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the player's TV controls (the DVR step buttons).
 */
public class ActionButton extends ImageButton {

    /**
     * The two-argument constructor lets layouts inflate the button from XML.
     */
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

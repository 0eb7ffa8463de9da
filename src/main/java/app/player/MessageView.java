/*
 * Builds a centred message screen on black from a MessageConfig. Each getView call makes a new
 * vertical layout with white text.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred message over the player: the config's icon, then each of its texts that is set.
 */
public abstract class MessageView {

    private final Context context;
    private final MessageConfig config;

    public MessageView(Context context, MessageConfig config) {
        this.context = context;
        this.config = config;
    }

    public View getView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        ImageView icon = new ImageView(context);
        icon.setImageResource(config.getIconRes());
        layout.addView(icon);
        // The texts follow the icon in the order title, message, action; a null one adds no view,
        // so a config with only a title shows the icon and one line.
        for (String text : new String[]{config.getTitle(), config.getMessage(), config.getAction()}) {
            if (text != null) {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.WHITE);
                textView.setText(text);
                layout.addView(textView);
            }
        }
        return layout;
    }
}

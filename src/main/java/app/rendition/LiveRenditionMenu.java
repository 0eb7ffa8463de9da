package app.rendition;

import android.view.View;

import java.util.Map;
import java.util.function.Consumer;

import app.controls.RenditionMenu;

/**
 * The rendition menu of a live stream, whose options are the stream's variants.
 */
public class LiveRenditionMenu extends RenditionMenu {

    /**
     * All five arguments go to RenditionMenu unchanged; this class adds no behaviour of its own.
     */
    public LiveRenditionMenu(View anchor, Runnable onDismiss, Consumer<String> onSelect, Map<String, String> options,
            String current) {
        super(anchor, onDismiss, onSelect, options, current);
    }
}

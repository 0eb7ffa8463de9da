package app.controls;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.rendition.RenditionPicker;

/**
 * Popup menu of the renditions, shown at the anchor as soon as it is made. The current rendition
 * is checked; picking one passes its name on, and closing the menu either way is reported.
 */
public class RenditionMenu implements RenditionPicker {

    private final PopupMenu menu;

    public RenditionMenu(View anchor, Runnable onDismiss, Consumer<String> onSelect, Map<String, String> options,
            String current) {
        menu = new PopupMenu(anchor.getContext(), anchor);
        // Item ids are indexes into this list; the click listener maps them back to names.
        List<String> names = new ArrayList<>(options.keySet());
        for (int i = 0; i < names.size(); i++) {
            MenuItem item = menu.getMenu().add(Menu.NONE, i, i, names.get(i));
            item.setCheckable(true);
            // Matched ignoring case. If no name matches, no item is checked.
            item.setChecked(names.get(i).equalsIgnoreCase(current));
        }
        menu.setOnMenuItemClickListener(item -> {
            onSelect.accept(names.get(item.getItemId()));
            return true;
        });
        // This also runs after a pick, because the popup closes then.
        menu.setOnDismissListener(popup -> onDismiss.run());
        menu.show();
    }
}

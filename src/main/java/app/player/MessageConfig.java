package app.player;

/**
 * Content of a {@link MessageView}: an icon with an optional title, message and action text.
 */
public class MessageConfig {

    private final String title;
    private final String message;
    private final String action;
    /**
     * A resource id for the icon. Each of the three texts may be null, which leaves out its line.
     */
    private final int iconRes;

    public MessageConfig(String title, String message, String action, int iconRes) {
        this.title = title;
        this.message = message;
        this.action = action;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public int getIconRes() {
        return iconRes;
    }
}

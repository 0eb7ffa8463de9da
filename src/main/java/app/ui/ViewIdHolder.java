package app.ui;

/**
 * Holds the id of the view whose width is kept out of the player's control row: the time display.
 */
public final class ViewIdHolder {


    /**
     * Public, static and not final, so any code can replace the id at run time.
     */
    public static int reservedViewId = com.jalvetro.R.id.exo_time;

}

package app.player;

/**
 * Holds the player view's styleable: the attributes BridStyledPlayerView reads from its layout.
 */
public final class PlayerStyleables {


    /**
     * controllerAttr is an index into a TypedArray obtained with this array.
     */
    public static int[] playerViewStyleable = com.jalvetro.R.styleable.BridStyledPlayerView;

    /**
     * Index in playerViewStyleable of the attribute naming the controller view.
     */
    public static int controllerAttr = com.jalvetro.R.styleable.BridStyledPlayerView_controller_ref;

}

package app.player;

/**
 * Holds a string resource id.
 */
public final class StringIds {


    public static int stringRes1 = 2131886942;

}

/*
 * Holds seven public, non-final static int layout values as fixed numbers in increasing order.
 */
package app.player;

public final class LayoutIds {


    public static int layoutRes1 = 2131558432;

    public static int layoutRes2 = 2131558434;

    public static int layoutRes3 = 2131558435;

    public static int layoutRes4 = 2131558443;

    public static int creditsLayout = 2131558468;

    public static int playerLayout = 2131558610;

    public static int layoutRes7 = 2131558632;

}

/*
 * Holds eight public static int color values as fixed numbers; none are final, so any code can
 * reassign them.
 */
package app.player;

public final class ColorIds {


    public static int colorRes1 = 2131099683;

    public static int colorRes2 = 2131099686;

    public static int bufferedColor = 2131099697;

    public static int colorRes4 = 2131099767;

    public static int colorRes5 = 2131099768;

    public static int playedColor = 2131100456;

    public static int scrubberColor = 2131100474;

    public static int unplayedColor = 2131100496;

}

/*
 * Holds one public, non-final static int style value as a fixed number.
 */
package app.player;

public final class StyleIds {


    public static int styleRes1 = 2131952862;

}

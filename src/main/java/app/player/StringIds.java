/*
 * Holds one public, non-final static int string value as a fixed number.
 */
package app.player;

public final class StringIds {


    public static int shareTitle = 2131886942;

}

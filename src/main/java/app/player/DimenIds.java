/*
 * Holds one public, non-final static int dimension value as a fixed number.
 */
package app.player;

public final class DimenIds {


    public static int dimenRes1 = 2131165337;

}

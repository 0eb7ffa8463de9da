package app.player;

/**
 * Holds drawable resource ids, in the same scheme as the other id classes.
 */
public final class DrawableIds {


    public static int drawableRes1 = 2131230839;

    public static int drawableRes2 = 2131230840;

    public static int drawableRes3 = 2131230856;

    public static int drawableRes4 = 2131230857;

    public static int drawableRes5 = 2131230886;

    public static int drawableRes6 = 2131230888;

    public static int drawableRes7 = 2131230889;

    public static int drawableRes8 = 2131230890;

    public static int drawableRes9 = 2131230891;

    public static int drawableRes10 = 2131230892;

    public static int drawableRes11 = 2131230894;

    public static int drawableRes12 = 2131230895;

    public static int drawableRes13 = 2131230901;

    public static int drawableRes14 = 2131230944;

    public static int drawableRes15 = 2131230945;

    public static int drawableRes16 = 2131230998;

    public static int drawableRes17 = 2131231144;

    public static int drawableRes18 = 2131231145;

    public static int drawableRes19 = 2131231147;

    public static int drawableRes20 = 2131231157;

    public static int drawableRes21 = 2131231194;

}

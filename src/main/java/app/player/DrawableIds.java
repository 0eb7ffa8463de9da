/*
 * Holds public static int drawable values: most are fixed numbers in increasing order, while the
 * last three are read from the R class when this class initialises. None are final, so they are
 * not compile-time constants, cannot serve as switch case labels, and any reassignment at run time
 * is seen by every reader.
 */
package app.player;

public final class DrawableIds {


    public static int closeIcon = 2131230839;

    public static int collapseIcon = 2131230840;

    public static int collapseIconAlt = 2131230856;

    public static int errorIcon = 2131230857;

    public static int expandIcon = 2131230886;

    public static int expandIconAlt = 2131230888;

    public static int fullscreenIcon = 2131230889;

    public static int fullscreenOffIcon = 2131230890;

    public static int liveIndicatorLive = 2131230891;

    public static int liveIndicatorNotLive = 2131230892;

    public static int muteIcon = 2131230894;

    public static int mutedIcon = 2131230895;

    public static int nextIcon = 2131230901;

    public static int pauseIcon = 2131230944;

    public static int pauseTvIcon = 2131230945;

    public static int playIcon = 2131230998;

    public static int playTvIcon = 2131231144;

    public static int playlistIcon = 2131231145;

    public static int previousIcon = 2131231147;

    public static int seekIcon = 2131231157;

    public static int shareIcon = 2131231194;

    // These have no number of their own here; their ids come from R.
    public static int spareIcon = com.jalvetro.R.drawable.spare_icon;

    public static int themeBackground = com.jalvetro.R.drawable.theme_background;

    public static int unmuteIcon = com.jalvetro.R.drawable.unmute_icon;

}

/*
 * Holds sixty-three public static int view values as fixed numbers that strictly increase in
 * declaration order. None are final, so they are not compile-time constants. They cannot appear as
 * switch case labels, and any reassignment at run time is seen by every reader.
 */
package app.player;

public final class ViewIds {


    public static int adLabel = 2131361897;

    public static int adLoader = 2131361898;

    public static int adOverlay = 2131361899;

    public static int adWebView = 2131361900;

    /**
     * The numbered viewId fields have no other description here; like every field in the class,
     * each holds a value distinct from all the others.
     */
    public static int viewId5 = 2131361971;

    public static int viewId6 = 2131361976;

    public static int viewId7 = 2131361977;

    public static int viewId8 = 2131361978;

    public static int viewId9 = 2131361979;

    public static int viewId10 = 2131361980;

    public static int viewId11 = 2131361981;

    public static int clickOverlay = 2131361982;

    public static int collapsedBar = 2131361983;

    public static int contentHolder = 2131361984;

    public static int controlsLayout = 2131361990;

    public static int creditsText = 2131362037;

    public static int endscreenButton = 2131362085;

    public static int viewId18 = 2131362172;

    public static int viewId19 = 2131362185;

    public static int viewId20 = 2131362187;

    public static int viewId21 = 2131362189;

    public static int viewId22 = 2131362190;

    public static int viewId23 = 2131362194;

    public static int viewId24 = 2131362203;

    public static int viewId25 = 2131362205;

    public static int viewId26 = 2131362207;

    public static int timeBar = 2131362210;

    public static int extraRow = 2131362214;

    public static int fastForwardButton = 2131362220;

    public static int fullscreenButton = 2131362221;

    public static int itemViewId = 2131362224;

    public static int liveIndicator = 2131362231;

    public static int liveLabel = 2131362325;

    public static int liveStreamFrame = 2131362326;

    public static int liveTimeText = 2131362327;

    public static int loader = 2131362337;

    public static int loadingBar = 2131362338;

    public static int muteButton = 2131362387;

    public static int nextButton = 2131362388;

    public static int overlayView = 2131362389;

    public static int playPauseButton = 2131362395;

    public static int playPauseTv = 2131362570;

    public static int playerView = 2131362599;

    public static int playlistButton = 2131362600;

    public static int playlistClose = 2131362602;

    public static int playlistLayout = 2131362603;

    public static int playlistList = 2131362604;

    public static int previousButton = 2131362612;

    public static int progressBar = 2131362615;

    public static int rendition = 2131362648;

    public static int repeatButton = 2131362704;

    public static int rewindButton = 2131362830;

    public static int shareButton = 2131362857;

    public static int shareOptions = 2131362892;

    public static int startButton = 2131362911;

    public static int timeBarContainer = 2131362912;

    public static int title = 2131362913;

    public static int viewId58 = 2131362914;

    public static int tvActionLeft = 2131362919;

    public static int tvActionRight = 2131362920;

    public static int tvTitle = 2131362970;

    public static int unmuteOverlay = 2131362985;

    public static int viewId63 = 2131362986;

}

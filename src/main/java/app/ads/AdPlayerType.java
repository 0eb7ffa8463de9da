package app.ads;

/**
 * The two ad players: IMA ads in their own ExoPlayer, and the web ad player in a WebView.
 */
public enum AdPlayerType {
    /**
     * Key type of the ad player map, which holds one player per constant.
     */
    ImaPlayer,
    WebPlayer
}

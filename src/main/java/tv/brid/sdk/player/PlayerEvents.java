/*
 * Defines short string codes for player and ad events as public constants, kept by @Keep. The
 * codes range from single letters to full words and follow no single pattern, so code that
 * compares events should use these constants rather than build names.
 */
package tv.brid.sdk.player;

import androidx.annotation.Keep;

/**
 * Names of the player events.
 */
@Keep
public class PlayerEvents {
    public static final String EVENT_AD_ICON_TAPPED = "adictap";
    public static final String EVENT_AD_ICON_FALLBACK_IMAGE_CLOSED = "adicfallimgclos";
    public static final String EVENT_AD_BUFFERING = "adbuff";
    public static final String EVENT_AD_STARTED = "adstart";
    public static final String EVENT_AD_LOADED = "adload";
    /**
     * Several ad codes are single letters; prefix matching would confuse p with pause, play, pinit
     * and pload, so compare whole strings.
     */
    public static final String EVENT_AD_COMPLETED = "v";
    public static final String EVENT_AD_CONTENT_PAUSE_REQUESTED = "adcpreq";
    /**
     * ares and res differ only by a leading letter but name different events, content resume and
     * ad resume.
     */
    public static final String EVENT_AD_CONTENT_RESUME = "ares";
    public static final String EVENT_AD_TAPPED = "adtap";
    public static final String EVENT_AD_CLICKED = "adc";
    public static final String EVENT_AD_SKIPPED = "s";
    /**
     * Differs from the adError name in AdEvents, so the two classes are not interchangeable for
     * the ad error event.
     */
    public static final String EVENT_AD_ERROR = "ae";
    public static final String EVENT_AD_PAUSED = "p";
    public static final String EVENT_AD_RESUMED = "res";
    public static final String EVENT_AD_LOADING_VPAID = "lvpaid";
    public static final String EVENT_AD_IMPRESSION = "i";
    public static final String EVENT_AD_MIDPOINT = "admid";
    public static final String EVENT_AD_FIRST_QUARTILE = "adfirstq";
    public static final String EVENT_AD_THIRD_QUARTILE = "adthirdq";
    public static final String EVENT_AD_REQUEST = "r";
    public static final String EVENT_AD_SKIPPABLE_STATE_CHANGED = "adskipstatchange";
    public static final String EVENT_AD_PROGRESS = "adprogres";
    /**
     * Video events below use plain words, while the ad events above use abbreviations.
     */
    public static final String EVENT_VIDEO_PLAY = "play";
    public static final String EVENT_VIDEO_PAUSE = "pause";
    public static final String EVENT_VIDEO_END = "end";
    public static final String EVENT_VIDEO_BUFFERING = "buffering";
    public static final String EVENT_VIDEO_ERROR = "error";
    /**
     * Errors are split by cause: livestream, video load network, network, format, protected
     * content and CMS each have their own constant besides the generic error.
     */
    public static final String EVENT_VIDEO_LIVESTREAM_ERROR = "liveerror";
    public static final String EVENT_VIDEO_LOAD_NETWORK_ERROR = "videoloadneterror";
    public static final String EVENT_VIDEO_AUTOPLAY = "videoautoplay";
    public static final String EVENT_VIDEO_SEEK = "vseek";
    public static final String EVENT_VIDEO_PROGRESS = "vprogress";
    public static final String EVENT_PLAYER_INITIALIZED = "pinit";
    public static final String EVENT_PLAYER_LOADED = "pload";
    public static final String EVENT_FULLSCREEN_OPEN_REQUESTED = "fsreq";
    public static final String EVENT_FULLSCREEN_CLOSE_REQUESTED = "fsendreq";
    public static final String EVENT_PLAYLIST_END = "playlistcomplete";
    /**
     * Ad break, period and cuepoint codes follow the playlist end code instead of sitting with the
     * other ad events.
     */
    public static final String EVENT_AD_BREAK_ENDED = "adbend";
    public static final String EVENT_AD_CUEPOINTS_CHANGED = "adcuechange";
    public static final String EVENT_AD_PERIOD_STARTED = "adperstart";
    public static final String EVENT_AD_PERIOD_ENDED = "adperend";
    public static final String EVENT_AD_BREAK_STARTED = "adbstart";
    public static final String EVENT_AD_BREAK_FETCH_ERROR = "adbferror";
    public static final String EVENT_ALL_ADS_COMPLETED = "adallscomp";
    public static final String EVENT_AD_BREAK_READY = "adbread";
    public static final String EVENT_VIDEO_NETWORK_ERROR = "neterror";
    public static final String EVENT_VIDEO_FORMAT_ERROR = "formaterror";
    public static final String EVENT_VIDEO_PROTECTED_ERROR = "pcerror";
    public static final String EVENT_VIDEO_CMS_ERROR = "cmserror";
}

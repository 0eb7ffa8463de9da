package app.player2;

import android.view.View;

import app.ui.AnalyticsListener;
import tv.brid.domain.Video;

/**
 * The embeddable player as its controllers, ad players and host apps see it.
 */
public interface PlayerHost {

    /**
     * The arguments come in a different order from openPlaylist: here videoId is first, there
     * playerId is first.
     */
    void openVideo(int videoId, int playerId);

    void openPlaylist(int playerId, int playlistId);

    void prepareVideo(Video video, int index, String source);

    void play();

    void pause();

    void next();

    void previous();

    void release();

    boolean isPaused();

    boolean isAutoplay();

    /** Seeks through the playback controller, which also checks the ads due there. */
    void seekToPosition(long position);

    /** Seeks the content player directly. */
    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    /**
     * @param playerOnly True for the player view, false for the whole player layout.
     */
    View getView(boolean playerOnly);

    void showPoster();

    void hidePoster();

    void showControls();

    void hideControls();

    void setControlsAllowed(boolean allowed);

    void showPlaylist(boolean showRepeat);

    void showNextVideoCountdown();

    void setPlayButtonVisibility(boolean visible);

    void setStartButtonVisibility(boolean visible);

    void setNextButtonVisibility(boolean visible);

    void setPreviousButtonVisibility(boolean visible);

    void setMute(boolean mute);

    void setFullScreen(boolean enable);

    void setSeekIncrement(int increment);

    void setLanguage(String language);

    void setTheme(int themeRes);

    void setTimeBarColors(int playedColor, int unplayedColor, int bufferedColor, int scrubberColor);

    void setPlayButtonTint(int colorRes);

    void setCreditsColor(String color);

    void setFullscreenIcon(int iconRes);

    void setFullscreenOffIcon(int iconRes);

    void setMuteIcon(int iconRes);

    void setMutedIcon(int iconRes);

    void setPlaylistIcon(int iconRes);

    void setShareIcon(int iconRes);

    void setCloseIcon(int iconRes);

    void setSeekIcon(int iconRes);

    void setSpareIcon(int iconRes);

    void setPlayerTag(String playerTag);

    String getPlayerTag();

    void setAnalyticsListener(AnalyticsListener listener);

    boolean isCastConnected();

    boolean isAdPlaying();

    boolean shouldShowAdControls();

    /** True once the web ad player was started for the current load. */
    boolean isMonetizeRequested();

    /** Plays the current ad break in the web ad player. */
    void requestWebAd();

    void setWebPlayerReady(boolean ready);

    boolean isWebPlayerReady();

    /** An event from the web ad player's page, as "name" or "name|detail". */
    void handleWebBridgeEvent(String event);
}

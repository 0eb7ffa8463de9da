package app.ads;

import android.webkit.WebView;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import ad.schedule.AdBreak;
import ad.schedule.AdScheduler;
import ads.AdPlayerController;
import ads.webplayer.WebAdPlayer;
import app.lifecycle.LifecycleAwarePlayer;
import app.player2.PlayerHost;
import app.ui.AnalyticsListener;
import brid.player.AnalyticsSender;
import tv.brid.domain.AdTagVO;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.sdk.player.BridStyledPlayerView;

/**
 * An ad player, and the registry of the ad players in use: the IMA player made by
 * {@link #setup} and the web ad player made by {@link #attachWebView}, one of each type.
 */
public abstract class AdPlayerManager {

    /**
     * Keyed by type, so a later player of the same type takes the earlier one's place in the map.
     */
    private final Map<AdPlayerType, AdPlayerManager> adPlayers = new EnumMap<>(AdPlayerType.class);
    /**
     * isAdPlaying reports only this flag, not the state of either ad player.
     */
    private boolean adActive;

    public abstract boolean isActive();

    /**
     * Only the web ad player has a page to load before its first ad.
     */
    public void start() {}

    public abstract void setMuted(Boolean muted);

    public abstract void pause();

    public abstract void release();

    public abstract void loadAd(String adTag);

    public abstract void setAdBreak(AdBreak adBreak);

    public abstract void configure(Player player, Partner partner);

    /**
     * Null until a player of that type has been made.
     */
    public AdPlayerManager getAdPlayer(AdPlayerType type) {
        return adPlayers.get(type);
    }

    public void attachWebView(WebView webView, Partner partner, Player player, PlayerHost host, AdBreak adBreak,
            ArrayList<AdTagVO> adTags) {
        // Takes the place of any web ad player made before in the map.
        adPlayers.put(AdPlayerType.WebPlayer, new WebAdPlayer(webView, partner, player, host, adBreak, adTags));
    }

    /**
     * Makes a new IMA player over the given view; it replaces the previous one.
     */
    public void setup(ExoPlayer contentPlayer, BridStyledPlayerView view, AdScheduler scheduler,
            AnalyticsSender analyticsSender, int adType, PlayerHost host, AnalyticsListener listener, Player player,
            String language) {
        adPlayers.put(AdPlayerType.ImaPlayer, new AdPlayerController(contentPlayer, view, scheduler, analyticsSender,
                adType, host, listener, player, language));
    }

    /**
     * Only records the state; no ad player is started or stopped here.
     */
    public void setAdActive(boolean active) {
        adActive = active;
    }

    public boolean isAdPlaying() {
        return adActive;
    }

    /**
     * Resumes the IMA ad.
     */
    public void resume() {
        // Only an IMA player that follows the lifecycle is resumed, with state 1. If none has been
        // made yet, nothing happens.
        AdPlayerManager ima = getAdPlayer(AdPlayerType.ImaPlayer);
        if (ima instanceof LifecycleAwarePlayer) {
            ((LifecycleAwarePlayer) ima).onResumeEvent(1);
        }
    }
}

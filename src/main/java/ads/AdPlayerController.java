/*
 * Plays IMA ads in a second ExoPlayer that briefly takes over the shared player view, then hands
 * the view back to the content player. The constructor builds the ad player, the IMA display
 * container, optional overlay controls and the ads loader; requestAds sends the ad tag, and
 * AdsLoadedHandler attaches error and event listeners to the returned AdsManager and initializes
 * it. IMA drives playback through the adapter from createVideoAdPlayer: loadAd prepares a
 * creative, and playAd moves the view to the ad player and starts a 250 ms progress loop that
 * feeds IMA and the overlay progress bar. Completion, failure and content-resume all go through
 * killAdPlayer, which releases the IMA objects and restores the content player; the host and
 * AdScheduler are then told to fetch the next ad or retry. setAdBreak must be called before an ad
 * starts, because CONTENT_PAUSE_REQUESTED reads the break type.
 */
package ads;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerControlView;

import app.lifecycle.LifecycleAwarePlayer;
import app.lifecycle.PlayerRegistry;

import app.ui.AnalyticsListener;
import app.ui.ViewabilityTracker;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;

import app.player.DrawableIds;
import app.player.PlayerUtils;
import app.player.ViewIds;

import brid.player.AnalyticData;
import brid.player.AnalyticsSender;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;

import androidx.media3.ui.R;

import app.ads.AdPlayerManager;

import app.player2.BridPlayer;
import app.player2.PlayerHost;

import ad.schedule.AdBreak;
import ad.schedule.AdScheduler;

import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.sdk.player.BridStyledPlayerView;

import kotlin.jvm.functions.Function0;

/**
 * Controller that requests IMA ads and plays them in a separate player
 * over the content player.
 */
public class AdPlayerController extends AdPlayerManager implements LifecycleAwarePlayer, PlayerControlView.VisibilityListener {
    /**
     * Overlay container for the ad controls, looked up only by setupControls. It stays null when
     * the host hides ad controls, so code that touches it sits behind shouldShowAdControls.
     */
    RelativeLayout controlsLayout;
    /**
     * Main-looper handler created anew by each startAdTracking. It is null until the first ad
     * plays, which is why stopAdTracking checks it.
     */
    Handler handler = null;
    /**
     * Task that reposts itself every 250 ms until stopAdTracking removes it.
     */
    Runnable progressRunnable;
    /**
     * Captured only when the content player already has a current item; otherwise it stays null.
     */
    MediaItem contentMediaItem;
    /**
     * Content player. Its volume sets the ad's starting mute state, its position feeds IMA's
     * content progress, and revertPlayer puts it back on the view.
     */
    private ExoPlayer contentPlayer;
    private Player player;
    /**
     * The PlayerHost cast to BridPlayer. Every notice about ad state, fullscreen, mute and web-ad
     * fallback goes through it.
     */
    private BridPlayer contentController;
    private Context context;
    private ProgressBar loadingBar;

    /**
     * The media3 ad overlay inside the player view, which IMA draws into through
     * adDisplayContainer.
     */
    private ViewGroup adContainer;
    /**
     * Ad progress bar, holding a percentage from 0 to 100 set by updateAdProgress. It is null
     * unless setupControls ran.
     */
    private ProgressBar progressBar;

    private ImageView playPauseButton;

    /**
     * Set by the viewability callback and never cleared here. While it is false, each PAUSED event
     * restarts the tracker.
     */
    private boolean viewableImpressionSent = false;

    private boolean paused = false;

    /**
     * State variable to keep track of if an ad is playing or not.
     */
    public boolean adPlaying = true;

    /**
     * Checked at ALL_ADS_COMPLETED: when true, the host is asked for a web ad instead of
     * onAdCompleted. It is set by error 900 or 403 while monetization is requested, or through
     * markFallback.
     */
    private boolean fallbackToWebAd = false;

    private ImageView adFullscreenButton;

    /**
     * Drawable ids for the overlay buttons, filled only by setupControls and 0 otherwise. Their
     * uses sit behind shouldShowAdControls or a null check on the button.
     */
    private int unmuteIconRes;
    private int muteIconRes;
    private int playIconRes;
    private int pauseIconRes;
    /**
     * The expand and collapse ids are replaced by the alternate pair on the first fullscreen tap,
     * and later icon updates keep using that pair.
     */
    private int expandIconRes;
    private int collapseIconRes;

    private ImageView muteButton;
    /**
     * Started when content pause is requested, restarted on pauses until the impression is sent,
     * and stopped on errors.
     */
    private ViewabilityTracker adViewabilityTracker;
    private AudioManager audioManager;
    private BridStyledPlayerView playerView;
    /**
     * The {@link com.google.ads.interactivemedia.v3.api.AdsLoader}.
     */
    private AdsLoader adsLoader;

    private ImaSdkFactory imaSdkFactory;

    private AdsManager adsManager;

    /**
     * Player for ad media, built once in the constructor. It plays each creative of the session in
     * turn, one media item at a time through startAd, and is released when killAdPlayer ends the
     * session.
     */
    private final ExoPlayer exoPlayer;
    /**
     * Adapter that IMA calls to play ads. The tracking loop also polls its getAdProgress.
     */
    private VideoAdPlayer adVideoPlayer;

    private AdDisplayContainer adDisplayContainer;
    /**
     * The only IMA callback kept. A later addCallback replaces it, and onEnded and onAdProgress
     * are skipped while it is null.
     */
    private VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback;
    /**
     * Passed to the host's trackAutoplay when the ads manager reports LOADED.
     */
    private int adType;

    /**
     * 45 * 60 = 2700 ms of ad playback after the last tap before updateControlsVisibility hides
     * the overlay. For example, a tap at 1000 ms is followed by a hide at the first poll past 3700
     * ms.
     */
    private final long controlsHideDelayMs = 45 * 60;
    /**
     * Ad player position in ms at the last TAPPED event. It starts at 0, so without a tap a
     * visible overlay hides once playback passes 2700 ms.
     */
    private long lastTapPosition = 0;

    private String adTagUrl;

    /**
     * Media info of the creative loaded last. It is passed back with each onEnded and onAdProgress
     * so IMA can match the callback to that creative.
     */
    private AdMediaInfo currentAdInfo;
    /**
     * Handle returned by PlayerRegistry.register, kept so that releaseImaPlayer can unregister it.
     */
    private LifecycleAwarePlayer adsRegistration;
    /**
     * Ad length in ms, cached at STATE_READY. It is 0 before then, so early progress reports carry
     * a zero duration.
     */
    private int adDuration;
    /**
     * Position in ms saved by pauseAd and sought to at the next STATE_READY when it is positive.
     * playAd, STATE_ENDED and onAdEnded reset it to 0.
     */
    private int resumePosition;
    /**
     * Must be set through setAdBreak before CONTENT_PAUSE_REQUESTED, which reads its type whenever
     * eventSink is present.
     */
    private AdBreak adBreak;
    private TextView adLabel;

    /**
     * Optional listener: each use of this field is guarded by a null check.
     */
    private AnalyticsListener analyticsTracker;
    /**
     * Optional sender: uses of this field are null-checked.
     */
    private AnalyticsSender eventSink;
    private boolean muted;
    /**
     * Asked to request the next ad after a completed break, or to retry the current one after a
     * failure.
     */
    private AdScheduler adScheduler;

    /**
     * Creates the ad player over the given player view and registers it
     * with the {@link PlayerRegistry}.
     */
    public AdPlayerController(ExoPlayer contentPlayer, BridStyledPlayerView view, AdScheduler scheduler, AnalyticsSender analyticsSender, int adType, PlayerHost host, AnalyticsListener analytics, Player player, String language) {

        // host must be a BridPlayer; any other PlayerHost makes this cast throw
        // ClassCastException.
        this.contentController = (BridPlayer) host;
        this.analyticsTracker = analytics;
        this.adType = adType;
        this.eventSink = analyticsSender;
        // The ad label is looked up and hidden at once, and nothing else in this class shows it.
        this.adLabel = view.findViewById(ViewIds.adLabel);
        this.adLabel.setVisibility(View.INVISIBLE);
        this.adScheduler = scheduler;
        this.contentPlayer = contentPlayer;
        this.context = view.getContext();
        this.playerView = view;
        this.player = player;
        if (contentPlayer.getCurrentMediaItem() != null) {
            this.contentMediaItem = contentPlayer.getCurrentMediaItem();
        }

        // IMA's ad UI goes into this media3 overlay; the same view is used to build
        // adDisplayContainer.
        adContainer = view.findViewById(R.id.exo_ad_overlay);

        loadingBar = view.findViewById(ViewIds.loadingBar);

        // Decoder fallback lets the ad player try another decoder when the first one fails to
        // initialize.
        DefaultRenderersFactory factory = new DefaultRenderersFactory(context);
        factory.setEnableDecoderFallback(true);

        // Ad setup
        imaSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings imaSettings = imaSdkFactory.createImaSdkSettings();

        // language must not be null, because equals is called on it. "bs" and "me" are sent to IMA
        // as "sr"; other codes pass through unchanged.
        if (language.equals("bs") || language.equals("me")) imaSettings.setLanguage("sr");
        else imaSettings.setLanguage(language);

        // A player separate from contentPlayer, so the content keeps its own item and position
        // while an ad holds the view.
        exoPlayer = new ExoPlayer.Builder(context).setRenderersFactory(factory).build();
        adVideoPlayer = createVideoAdPlayer();

        // Ties IMA's UI to adContainer and its playback to the adapter. setupControls needs it to
        // exist because it registers the overlay views against it.
        adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adContainer, adVideoPlayer);

        // Set up after the display container exists, which registers the controls as friendly
        // obstructions.
        if (host.shouldShowAdControls()) {
            setupControls();
        }

        // Add playback state listeners
        exoPlayer.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                androidx.media3.common.Player.Listener.super.onPlayerError(error);
                onAdFailed();
            }
        });

        if(analyticsTracker != null){
            this.analyticsTracker.onEvent("r",host.getPlayerTag());
        }

        // Passing true makes the ad player handle audio focus itself while it plays.
        exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The ad takes the content's mute state: a content volume of exactly 0 starts it muted,
        // any other volume starts it at 0.7. The icon is set only when controls exist, since
        // muteButton is null otherwise.
        if (contentPlayer.getVolume() == 0.0f) {
            exoPlayer.setVolume(0f);
            if (host.shouldShowAdControls()) {
                muteButton.setImageDrawable(ContextCompat.getDrawable(context, muteIconRes));
            }
        } else {
            exoPlayer.setVolume(0.7f);
            if (host.shouldShowAdControls()) {
                muteButton.setImageDrawable(ContextCompat.getDrawable(context, unmuteIconRes));
            }
        }

        // The viewability callback sends the "vi" event and sets viewableImpressionSent. That stops
        // later PAUSED events from restarting the viewability tracker.
        adViewabilityTracker = new ViewabilityTracker(view, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                analyticsSender.send(new AnalyticData("vi",null));
                AdPlayerController.this.viewableImpressionSent = true;
                return null;
            }
        });

        // The handle returned here is what releaseImaPlayer later unregisters.
        adsRegistration = PlayerRegistry.getInstance().register(this);

        if (adsLoader != null) adsLoader.release();
        // The loader shares adDisplayContainer, so the ads it loads render into adContainer and
        // play through the adapter.
        adsLoader = imaSdkFactory.createAdsLoader(context, imaSettings, adDisplayContainer);
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            // Error code 900 is handled separately. When the host requested monetization, the
            // controller falls back to a web ad instead of reporting an ad error, and
            // fallbackToWebAd is set for the completion path.
            public void onAdError(AdErrorEvent event) {
                // For any code but 900, the session is torn down first and then "ae" is sent with
                // the numeric code.
                if (event.getError().getErrorCode().getErrorNumber() != 900) {
                    onAdFailed();
                    int errorCode = event.getError().getErrorCode().getErrorNumber();
                    analyticsSender.send(new AnalyticData("ae",errorCode));
                } else {
                        // Without a monetization request, 900 takes the same path as any other
                        // code.
                        if(host.isMonetizeRequested()){
                            fallbackToWebAd = true;
                            host.requestWebAd();
                        }else{
                            onAdFailed();
                            int errorCode = event.getError().getErrorCode().getErrorNumber();
                            analyticsSender.send(new AnalyticData("ae",errorCode));
                    }
                }
            }
        });

        // Set up the ads manager once ads are loaded
        adsLoader.addAdsLoadedListener(new AdsLoadedHandler());
    }

    /**
     * Looks up the overlay views and selects the icons. It must run only when the host shows ad
     * controls, and only after adDisplayContainer exists, because its last step registers these
     * views as friendly obstructions. The click handlers toggle the ad player, mute both players,
     * or switch the host's fullscreen mode.
     */
    private void setupControls() {
        //Control UI ID declarations
        playPauseButton = playerView.findViewById(ViewIds.playPauseButton);
        muteButton = playerView.findViewById(ViewIds.muteButton);
        adFullscreenButton = playerView.findViewById(ViewIds.fullscreenButton);

        // Icons
        unmuteIconRes = DrawableIds.unmuteIcon;
        muteIconRes = DrawableIds.muteIcon;
        playIconRes = DrawableIds.playIcon;
        pauseIconRes = DrawableIds.pauseIcon;

        expandIconRes = DrawableIds.expandIcon;
        collapseIconRes = DrawableIds.collapseIcon;

        controlsLayout = playerView.findViewById(ViewIds.controlsLayout);
        progressBar = playerView.findViewById(ViewIds.progressBar);

        // The starting fullscreen icon follows the host's current mode: collapse when fullscreen,
        // expand otherwise. The host is given the same icon.
        if (contentController.isFullscreen()) {
            adFullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, collapseIconRes));
            contentController.setFullscreenIcon(collapseIconRes);
        } else {
            adFullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, expandIconRes));
            contentController.setFullscreenIcon(expandIconRes);
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the player's actual playing state, and the icon shows the
                // next action: play after pausing, pause after resuming.
                if (exoPlayer.isPlaying()) {
                    playPauseButton.setImageResource(playIconRes);
                    exoPlayer.pause();
                    if(analyticsTracker != null) analyticsTracker.onEvent("p",contentController.getPlayerTag());
                } else {
                    playPauseButton.setImageResource(pauseIconRes);
                    exoPlayer.play();
                    if(analyticsTracker != null) analyticsTracker.onEvent("res",contentController.getPlayerTag());
                }
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute is decided by the ad player's volume and applied to both players and the
                // host, so content comes back with the same state. Unmuting always sets 0.7, not
                // the volume used before.
                if(exoPlayer.getVolume() > 0f){
                    exoPlayer.setVolume(0f);
                    contentPlayer.setVolume(0f);
                    muteButton.setImageDrawable(ContextCompat.getDrawable(context, muteIconRes));
                    contentController.setMute(true);
                    muted = true;
                }else{
                    exoPlayer.setVolume(0.7f);
                    contentPlayer.setVolume(0.7f);
                    muteButton.setImageDrawable(ContextCompat.getDrawable(context, unmuteIconRes));
                    contentController.setMute(false);
                    muted = false;
                }
            }
        });

        adFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandIconRes = DrawableIds.expandIconAlt;
                collapseIconRes = DrawableIds.collapseIconAlt;
                // Leaving fullscreen hides the overlay and goes through restoreContentUi; entering
                // asks the host for fullscreen. In both cases the icon and the host's icon are
                // updated together.
                if (contentController.isFullscreen()) {
                    controlsLayout.setVisibility(View.GONE);

                    restoreContentUi();
                    adFullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, expandIconRes));
                    contentController.setFullscreenIcon(expandIconRes);
                } else {
                    contentController.setFullScreen(true);
                    adFullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, collapseIconRes));
                    contentController.setFullscreenIcon(collapseIconRes);
                }
            }
        });

        // The layout is registered as a transparent overlay; the other views are registered as
        // video controls only when the host shows ad controls.
        registerFriendlyObstructions(controlsLayout, progressBar, playPauseButton, adDisplayContainer, adFullscreenButton, muteButton);
    }

    /**
     * Content progress for IMA ad scheduling is read from the content player. A duration of zero
     * or less reports "not ready" so IMA does not act on a position it cannot place.
     */
    private VideoProgressUpdate getContentProgress() {
        if (contentPlayer.getDuration() <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        // For example, 30000 ms into a 600000 ms video gives VideoProgressUpdate(30000, 600000).
        return new VideoProgressUpdate(contentPlayer.getCurrentPosition(), contentPlayer.getDuration());
    }

    /**
     * Sets the ad volume to 0 or to 1 (full), unlike the 0.7 used by the buttons and the
     * constructor, then sets the mute icon when controls exist. The volume is changed before the
     * drawable lookup, so a missing resource ends the call with the new volume already in place.
     */
    private void muteAd(boolean mute) {
        PlayerUtils.log(getClass(), "muteAd");
        if (exoPlayer == null) {
            return;
        }
        if (mute) {
            muted = true;
            exoPlayer.setVolume(0f);

            try {
                if (muted) {
                    if (contentController.shouldShowAdControls()) {
                        muteButton.setImageDrawable(ContextCompat.getDrawable(context, muteIconRes));
                    }
                } else {
                    if (contentController.shouldShowAdControls()) {
                        muteButton.setImageDrawable(ContextCompat.getDrawable(context, unmuteIconRes));
                    }
                }
            } catch (Resources.NotFoundException e) {
                return;
            }
        } else {
            muted = false;
            exoPlayer.setVolume(1);

            try {
                if (muted) {
                    if (contentController.shouldShowAdControls()) {
                        muteButton.setImageDrawable(ContextCompat.getDrawable(context, muteIconRes));
                    }
                } else {
                    if (contentController.shouldShowAdControls()) {
                        muteButton.setImageDrawable(ContextCompat.getDrawable(context, unmuteIconRes));
                    }
                }
            } catch (Resources.NotFoundException e) {
                return;
            }
        }

    }

    /**
     * Tells IMA that the current creative has ended; resumePosition is cleared so the next
     * creative starts at its beginning.
     */
    private void onAdEnded() {
        resumePosition = 0;
        if (videoAdPlayerCallback != null) videoAdPlayerCallback.onEnded(currentAdInfo);
    }

    /**
     * Forwards one progress poll to IMA, and does nothing if no callback is registered.
     */
    private void onAdProgress(VideoProgressUpdate videoProgressUpdate) {
        if (videoAdPlayerCallback != null) videoAdPlayerCallback.onAdProgress(currentAdInfo, videoProgressUpdate);
    }

    /**
     * Order matters: the session is torn down and the view returned to content before the host
     * hears of the change, and only then does the scheduler retry the same ad.
     */
    private void onAdFailed() {
        PlayerUtils.log(getClass(), "onAdErrorHappend");
        killAdPlayer();
        contentController.onAdStateChanged();
        adScheduler.retryCurrentAd();
    }


    /**
     * Same teardown as onAdFailed, but the scheduler moves on to the next ad instead of retrying.
     */
    private void onAdCompleted() {
        PlayerUtils.log(getClass(), "onAdCompleted");
        killAdPlayer();
        contentController.onAdStateChanged();
        adScheduler.requestNextAd();
    }

    /**
     * Only ad breaks of type 1 send the "pa" event. The sink is optional, but adBreak must
     * already have been set through setAdBreak.
     */
    private void onContentPauseRequested() {
        // Runs right after the CONTENT_PAUSE_REQUESTED handler has set adPlaying. With a sink
        // present, adBreak must be non-null here.
        adPlaying = true;
        if (eventSink != null) {
            if (adBreak.getType() == 1) {
                eventSink.send(new AnalyticData("pa",null));
            }
        }
    }

    /**
     * Called from playAd. It puts the ad player on the shared view and disables the view's own
     * controller until revertPlayer switches back.
     */
    private void startPlayback() {
        exoPlayer.setPlayWhenReady(true);
        playerView.setPlayer(exoPlayer);
        playerView.setUseController(false);
    }

    /**
     * Loads the creative URL as the ad player's only item and prepares it; playback begins through
     * playAd and the listener's STATE_READY. Each call adds a new state listener, which removes
     * itself at STATE_ENDED.
     */
    private void startAd(AdMediaInfo info) {
        MediaItem mediaItem = new MediaItem.Builder().setUri(info.getUrl()).build();
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.addListener(createAdStateListener());
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        exoPlayer.prepare();
    }

    /**
     * Tears down in order: ad player, progress loop, obstructions, registry entry, ads manager,
     * loader, then the overlay views. adsManager is nulled so later destroy calls skip it.
     */
    private void releaseImaPlayer() {
        PlayerUtils.log(getClass(), "releaseImaPlayer");
        adPlaying = false;
        exoPlayer.release();
        stopAdTracking();
        if (adDisplayContainer != null) adDisplayContainer.unregisterAllFriendlyObstructions();
        if (adsRegistration != null) PlayerRegistry.getInstance().unregister(adsRegistration);
        if (adsManager != null) adsManager.destroy();
        adsManager = null;
        adsLoader.release();
        resetViews();
        if (progressBar != null) progressBar.setProgress(0);
    }

    /**
     * Used for an empty ad tag, for ads-manager errors other than 403, for content resume requests
     * and for break fetch errors. Unlike onAdFailed and onAdCompleted, it leaves the scheduler
     * alone.
     */
    private void resumeContent() {
        // Clean up the ad player and return to content
        Log.i("NIO", "resumeContent");
        killAdPlayer();
        contentController.onAdStateChanged();
    }

    /**
     * bringToFront keeps the buttons above the ad surface. Callers check shouldShowAdControls
     * first, because the buttons are null otherwise.
     */
    private void showControls() {
        // Add controls over exoPlayer
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.bringToFront();
        adFullscreenButton.setVisibility(View.VISIBLE);
        adFullscreenButton.bringToFront();
        muteButton.setVisibility(View.VISIBLE);
        muteButton.bringToFront();
    }

    /**
     * Starts the per-ad polling loop on the main thread, first run 250 ms after playAd.
     */
    private void startAdTracking(){
        Log.i("NIO","startAdTracking");
        // A resumed ad starts tracking again, so the previous runnable is removed first.
        stopAdTracking();
        // Start tracking ad progress
        handler = new Handler(Looper.getMainLooper());
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick polls the adapter, which may also auto-hide the overlay, forwards the
                // result to IMA, reposts itself and refreshes the progress bar. A 30 s ad gets
                // about 120 ticks.
                VideoProgressUpdate videoProgressUpdate = adVideoPlayer.getAdProgress();
                onAdProgress(videoProgressUpdate);
                handler.postDelayed(this, 250);
                updateAdProgress();
            }
        };
        handler.postDelayed(progressRunnable, 250);
    }

    /**
     * Removes only pending runs of the current runnable; the handler itself is kept.
     */
    private void stopAdTracking() {
        if(handler != null) handler.removeCallbacks(progressRunnable);
    }

    private void updateProgressBar(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }

    }

    /**
     * The bar shows only while IMA has a current ad and controls are shown; otherwise it is
     * hidden. For example, 7500 ms into a 30000 ms ad gives 7500 / 30000 = 0.25, times 100 = 25.
     */
    private void updateAdProgress() {
        if ((adsManager.getCurrentAd() != null) && contentController.shouldShowAdControls()) {
            VideoProgressUpdate adProgress = adsManager.getAdProgress();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            updateProgressBar((int) (((float) adProgress.getCurrentTimeMs() / adProgress.getDurationMs()) * 100));
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Flips controlsLayout, then shows or hides the buttons to match. The play/pause icon is set
     * from the current playing state: pause while playing, play otherwise.
     */
    private void toggleControls() {

        if (controlsLayout.getVisibility() == View.VISIBLE) {
            controlsLayout.setVisibility(View.INVISIBLE);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
        }

        if (controlsLayout.getVisibility() == View.VISIBLE) {
            showControls();
        } else {
            hideControls();
        }

        // Decide icon for play button
        if (exoPlayer.isPlaying()) {
            playPauseButton.setImageResource(pauseIconRes);
        } else {
            playPauseButton.setImageResource(playIconRes);
        }
    }

    /**
     * Only acts in fullscreen, leaving it and hiding the overlay, whether the ad plays or is paused.
     */
    private void restoreContentUi() {
        if (contentController.isFullscreen()) {
            contentController.exitFullscreen();

            if (contentController.shouldShowAdControls()) {
                hideControls();
                controlsLayout.setVisibility(View.GONE);
            }

            playerView.setSystemUiVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for ad playback state changes: when ready it restores the
     * saved position and plays, when ended it reports the end of the ad.
     */
    private androidx.media3.common.Player.Listener createAdStateListener() {
        return new androidx.media3.common.Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                androidx.media3.common.Player.Listener.super.onPlaybackStateChanged(playbackState);
                switch (playbackState) {
                    // At the end of the ad, resumePosition is cleared so the
                    // next ad in the pod starts at its beginning.
                    case androidx.media3.common.Player.STATE_ENDED:
                        resumePosition = 0;

                        // Ad completed
                        onAdEnded();

                        // Removing itself after the end keeps this listener from reacting to the
                        // next creative's states.
                        exoPlayer.removeListener(this);

                        break;
                    // When ready, the duration is cached here because
                    // getAdProgress reports it to IMA and has no other source for it.
                    case androidx.media3.common.Player.STATE_READY:
                        // For example, a 15 s creative sets adDuration to 15000.
                        adDuration = (int) exoPlayer.getDuration();
                        // Only a position saved by pauseAd and not yet cleared by playAd causes
                        // the seek.
                        if (resumePosition > 0) {
                            exoPlayer.seekTo((long) resumePosition);
                        }
                        exoPlayer.setPlayWhenReady(true);
                        break;
                }
            }
        };
    }

    /**
     * Hides every overlay view that was looked up, using GONE so they take no layout space; views
     * that were never looked up are null and skipped.
     */
    private void resetViews() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (playPauseButton != null) {
            playPauseButton.setVisibility(View.GONE);
        }

        if (adFullscreenButton != null) {
            adFullscreenButton.setVisibility(View.GONE);
        }

        if (muteButton != null) {
            muteButton.setVisibility(View.GONE);
        }

        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.GONE);
        }

        if (adContainer != null && controlsLayout != null) {
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes IMA's ad player calls on to the player that plays the ad.
     */
    private VideoAdPlayer createVideoAdPlayer() {
        return new VideoAdPlayer() {
            public VideoProgressUpdate getAdProgress() {
                // Both IMA and the tracking loop call this, so the overlay auto-hide check runs on
                // every poll.
                long position = AdPlayerController.this.exoPlayer.getCurrentPosition();
                if (AdPlayerController.this.contentController.shouldShowAdControls()) {
                    updateControlsVisibility(position);
                }
                // The duration stays 0 until the ad player reaches its ready state and
                // adDuration is set.
                return new VideoProgressUpdate(position, (long) adDuration);
            }

            // Reports the device stream volume through the ad player, not the player's own gain
            // that the mute controls change.
            public int getVolume() {
                return exoPlayer.getDeviceVolume();
            }

            // The info kept here is what later callbacks report against. startAd only prepares the
            // creative; playAd starts it.
            public void loadAd(AdMediaInfo info, AdPodInfo podInfo) {
                currentAdInfo = info;
                startAd(info);
            }

            // The saved position is restored at the next STATE_READY, unless playAd clears it
            // first.
            public void pauseAd(AdMediaInfo info) {
                resumePosition = (int) exoPlayer.getCurrentPosition();
                // An ad already paused, by the overlay button for one, stays paused.
                exoPlayer.pause();

            }

            public void playAd(AdMediaInfo info) {
                // A resumed ad goes on from where it is, so a later ready state does not seek back.
                resumePosition = 0;
                // The host is told of the state change and the playback start before the view
                // switches to the ad player and the progress loop starts again.
                contentController.onAdStateChanged();
                contentController.onAdPlaybackStarted();
                playerView.hideController();

                startPlayback();

                startAdTracking();
            }

            // IMA's release tears down the whole session, just as the controller's own release
            // does.
            public void release() {
                killAdPlayer();
            }

            // Removing the kept callback clears it.
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
                if (AdPlayerController.this.videoAdPlayerCallback == callback) AdPlayerController.this.videoAdPlayerCallback = null;
            }

            // Only stops the progress loop; the player and the view stay as they are until the
            // session is killed.
            public void stopAd(AdMediaInfo info) {
                stopAdTracking();
            }

            // Only one callback is kept, so a second registration replaces the first.
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
                AdPlayerController.this.videoAdPlayerCallback = callback;
            }
        };
    }

    /**
     * INVISIBLE keeps the buttons' layout space, unlike the GONE used by resetViews.
     */
    private void hideControls() {
        // Removes controls on top ad
        muteButton.setVisibility(View.INVISIBLE);
        adFullscreenButton.setVisibility(View.INVISIBLE);
        playPauseButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Both positions come from the ad player. For example, with the last tap at 1000 ms, a poll at
     * 3800 ms gives 2800 > 2700 and hides the overlay, while a poll at 3600 ms (2600) leaves it
     * shown.
     */
    private void updateControlsVisibility(long currentTime) {
        if ((currentTime - lastTapPosition > controlsHideDelayMs) && (controlsLayout.getVisibility() == View.VISIBLE)) {
            controlsLayout.setVisibility(View.INVISIBLE);
            hideControls();
        }
    }

    /**
     * A null drawArea skips every registration, and each view is registered only when it is
     * non-null. The purposes and descriptions are handed to IMA with each obstruction.
     */
    public void registerFriendlyObstructions(ViewGroup layout, ProgressBar progress, ImageView play, AdDisplayContainer drawArea, ImageView fullscreen, ImageView mute) {
        if (drawArea != null && layout != null) {
            drawArea.registerFriendlyObstruction(this.imaSdkFactory.createFriendlyObstruction(layout, FriendlyObstructionPurpose.NOT_VISIBLE, "This overlay is transparent"));
        }

        if (this.contentController.shouldShowAdControls()) {
            if (drawArea != null && progress != null) {
                drawArea.registerFriendlyObstruction(this.imaSdkFactory.createFriendlyObstruction(progress, FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the video player progress bar"));
            }

            if (drawArea != null && play != null) {
                drawArea.registerFriendlyObstruction(this.imaSdkFactory.createFriendlyObstruction(play, FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the custom layout for skip ad"));
            }

            if (drawArea != null && fullscreen != null) {
                drawArea.registerFriendlyObstruction(this.imaSdkFactory.createFriendlyObstruction(fullscreen, FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the fullscreen button"));
            }

            if (drawArea != null && mute != null) {
                drawArea.registerFriendlyObstruction(this.imaSdkFactory.createFriendlyObstruction(mute, FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the mute button"));
            }
        }

    }

    @Override
    public int getPlayerType() {
        return 2;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void setAdBreak(AdBreak adBreak) {
        // Must come before CONTENT_PAUSE_REQUESTED, which reads the break's type.
        this.adBreak = adBreak;
    }

    @Override
    public void setMuted(Boolean mute) {
        // mute is unboxed on the call, so passing a null Boolean throws NullPointerException.
        muteAd(mute);
    }

    @Override
    public void configure(Player player, Partner partner) {

    }

    @Override
    public void release() {
        // Ends the whole session through killAdPlayer, the same path IMA's release takes.
        killAdPlayer();
    }

    /**
     * setPlayWhenReady(false) keeps the player prepared at its position, so onResumeEvent(1) can
     * continue from there.
     */
    @Override
    public void pause() {
        PlayerUtils.log(getClass(), "pause");
        paused = true;
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * releaseImaPlayer runs before revertPlayer, so the IMA objects are gone before the view goes
     * back to contentPlayer with its controls enabled. adPlaying is false afterwards.
     */
    @Override
    public void killAdPlayer() {

        adPlaying = false;

        releaseImaPlayer();

        revertPlayer();

        PlayerUtils.log(getClass(), "releaseAdPlayer");
    }

    @Override
    public void onPauseEvent() {

        PlayerUtils.log(getClass(), "onPauseEvent");

        if (exoPlayer == null) {
            return;
        }

        // The ad is paused directly on the player; the IMA manager is not told.
        exoPlayer.pause();
        if(analyticsTracker != null) analyticsTracker.onEvent("adcpreq",contentController.getPlayerTag());
    }

    @Override
    public void onResumeEvent(int resumeEventState) {

        PlayerUtils.log(getClass(), "onResumeEvent");

        switch (resumeEventState) {
            case 1:
                if (exoPlayer == null) {
                    return;
                }
                exoPlayer.setPlayWhenReady(true);
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(pauseIconRes);
                }

                if(analyticsTracker != null) analyticsTracker.onEvent("ares",contentController.getPlayerTag());

                break;
            case 2:
                break;
            default:
                exoPlayer.pause();
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(playIconRes);
                }
                if(analyticsTracker != null) analyticsTracker.onEvent("adcpreq",contentController.getPlayerTag());
                break;
        }
    }

    @Override
    public void onVisibilityChange(int state) {

        // Turns the view's own controller back on whatever the reported state is.
        playerView.setUseController(true);
    }

    @Override
    public boolean isActive() {
        // Reflects adPlaying, which PAUSED and every teardown set to false and
        // CONTENT_PAUSE_REQUESTED and RESUMED set back to true.
        return adPlaying;
    }

    public void markFallback(boolean shouldFallback) {
        fallbackToWebAd = shouldFallback;
    }

    @Override
    public void loadAd(String url) {
        requestAds(url);
    }

    public void revertPlayer() {
        PlayerUtils.log(getClass(), "revertPlayer");

        exoPlayer.release();
        playerView.setPlayer(contentPlayer);
        playerView.setUseController(true);
        contentController.setControlsAllowed(true);
    }

    public void requestAds(String vast) {
        // A null or empty tag skips ads and returns straight to content.
        if (vast == null || vast.isEmpty()) {
            resumeContent();
        } else {
            adTagUrl = vast;
            // A previous manager is destroyed before the new request, and the host's controls stay
            // locked until revertPlayer turns them back on.
            if (adsManager != null) adsManager.destroy();

            contentController.setControlsAllowed(false);

            // Create the ads request.
            AdsRequest request = imaSdkFactory.createAdsRequest();
            request.setAdTagUrl(vast);
            // IMA polls this provider, so each call reads the content player's current position
            // and duration.
            request.setContentProgressProvider(() -> getContentProgress());

            // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
            adsLoader.requestAds(request);
            if(eventSink != null){
                eventSink.send(new AnalyticData("r",null));
            }
        }
    }

    /**
     * Receives the AdsManager for a request, attaches its error and event listeners and then
     * initializes it; the LOADED event that follows starts the ads.
     */
    private class AdsLoadedHandler implements AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {

            adsManager = event.getAdsManager();
            adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    // Error 403 while the host requested monetization only marks the fallback
                    // flag. The ad break then ends through ALL_ADS_COMPLETED, which asks the host
                    // for a web ad. Any other error stops viewability tracking and resumes content.
                    if (adErrorEvent.getError().getErrorCode().getErrorNumber() == 403) {
                        if (contentController.isMonetizeRequested()) {
                            fallbackToWebAd = true;
                        }
                    } else {
                        if(adViewabilityTracker != null) adViewabilityTracker.stop();
                        resumeContent();
                    }
                }
            });

            adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent event) {
                    // AD_PROGRESS is left out of the log because it repeats all through playback.
                    if(event.getType() != AdEvent.AdEventType.AD_PROGRESS){
                        PlayerUtils.log(getClass(), "adEvent = " + event.getType());
                    }

                    switch (event.getType()) {
                        case LOADED:
                            // start begins playback of the loaded ads; the host records autoplay
                            // with adType, and the view's controller is disabled while the ad
                            // runs.
                            adsManager.start();
                            contentController.trackAutoplay(adType);
                            playerView.setUseController(false);
                            if(analyticsTracker != null) analyticsTracker.onEvent("adload",contentController.getPlayerTag());
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                            // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                            // ad is played.
                            adPlaying = true;
                            // onContentPauseRequested sets adPlaying again and may send "pa";
                            // viewability tracking starts along with the ad.
                            onContentPauseRequested();
                            if(adViewabilityTracker != null) adViewabilityTracker.start();
                            if(analyticsTracker != null) analyticsTracker.onEvent("adstart",contentController.getPlayerTag());
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            adPlaying = false;
                            // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                            // and you should start playing your content.
                            resumeContent();
                            if(analyticsTracker != null) analyticsTracker.onEvent("ares",contentController.getPlayerTag());
                            break;
                        // The viewability tracker is restarted on pause unless its callback has
                        // already set viewableImpressionSent.
                        case PAUSED:
                            adPlaying = false;

                            // The manager is paused to match; when controls are shown, the overlay
                            // is made visible so the user can resume.
                            adsManager.pause();

                            if (contentController.shouldShowAdControls()) {
                                // Show controls
                                controlsLayout.setVisibility(View.VISIBLE);
                                showControls();
                            }

                            if(!viewableImpressionSent && adViewabilityTracker != null) {
                                adViewabilityTracker.stop();
                                adViewabilityTracker.start();
                            }

                            if(analyticsTracker != null) analyticsTracker.onEvent("p",contentController.getPlayerTag());

                            break;
                        case RESUMED:
                            // Mirrors PAUSED: the manager is resumed and the overlay is hidden
                            // again.
                            adPlaying = true;

                            adsManager.resume();

                            if (contentController.shouldShowAdControls()) {
                                controlsLayout.setVisibility(View.INVISIBLE);
                                hideControls();
                            }

                            if(analyticsTracker != null) analyticsTracker.onEvent("res",contentController.getPlayerTag());
                            break;
                        // The manager is destroyed and nulled first so a later requestAds does not
                        // destroy it twice. With fallbackToWebAd set, the host is asked for a
                        // web ad instead of completing the break.
                        case ALL_ADS_COMPLETED:
                            // AdEventType.ALL_ADS_COMPLETED is fired when all the ads are completed.
                            if (adsManager != null) {
                                adsManager.destroy();
                                adsManager = null;
                            }
                            if (!fallbackToWebAd) {
                                onAdCompleted();
                                if (analyticsTracker != null) analyticsTracker.onEvent("v",contentController.getPlayerTag());
                            } else {
                                contentController.requestWebAd();
                            }

                            if (contentController.shouldShowAdControls()) {
                                controlsLayout.setVisibility(View.INVISIBLE);
                                hideControls();
                            }
                            break;
                        case AD_BREAK_FETCH_ERROR:
                            // A failed break fetch returns to content without asking the scheduler
                            // to retry.
                            adPlaying = false;

                            resumeContent();

                            if(adViewabilityTracker != null) adViewabilityTracker.stop();

                            if(analyticsTracker != null) analyticsTracker.onEvent("adbferror",contentController.getPlayerTag());

                            break;
                        case TAPPED:
                            // The tap position restarts the auto-hide timer. With controls the
                            // overlay toggles; without them the tap itself pauses or plays the ad.
                            lastTapPosition = exoPlayer.getCurrentPosition();
                            if(analyticsTracker != null) analyticsTracker.onEvent("adtap",contentController.getPlayerTag());
                            // Toggle controls.
                            if (contentController.shouldShowAdControls()) {
                                toggleControls();
                            } else {
                                if (exoPlayer.isPlaying()) {
                                    if(analyticsTracker != null) analyticsTracker.onEvent("p",contentController.getPlayerTag());
                                    exoPlayer.pause();
                                } else {
                                    if(analyticsTracker != null) analyticsTracker.onEvent("res",contentController.getPlayerTag());
                                    exoPlayer.play();
                                }
                            }
                            break;
                        case CLICKED:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adc",contentController.getPlayerTag());
                            break;
                        case SKIPPED:
                            if(analyticsTracker != null) analyticsTracker.onEvent("s",contentController.getPlayerTag());
                            break;
                        case STARTED:
                            // Sent for each creative that starts; "i" goes to the sink only when
                            // one is present.
                            playerView.setUseController(false);
                            if(analyticsTracker != null) analyticsTracker.onEvent("adstart",contentController.getPlayerTag());
                            if(eventSink != null){
                                eventSink.send(new AnalyticData("i",null));
                            }
                            break;
                        case MIDPOINT:
                            if(analyticsTracker != null) analyticsTracker.onEvent("admid",contentController.getPlayerTag());
                            break;
                        case COMPLETED:
                            // Sent for each completed creative, separate from the "v" sent when
                            // the whole break completes.
                            if(analyticsTracker != null) analyticsTracker.onEvent("v",contentController.getPlayerTag());
                            if(eventSink != null){
                                eventSink.send(new AnalyticData("v",null));
                            }
                            break;
                        case AD_PROGRESS:
                            if(analyticsTracker != null){
                                // Progress is reported only while the ad player is actually
                                // playing, so paused or buffering ticks are skipped.
                                if(exoPlayer.isPlaying()){
                                    analyticsTracker.onEvent("adprogres",contentController.getPlayerTag());
                                }
                            }
                            break;
                        case AD_BUFFERING:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adbuff",contentController.getPlayerTag());
                            break;
                        case AD_BREAK_ENDED:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adbend",contentController.getPlayerTag());
                            break;
                        case AD_BREAK_READY:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adbread",contentController.getPlayerTag());
                            break;
                        case FIRST_QUARTILE:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adfirstq",contentController.getPlayerTag());
                            break;
                        case THIRD_QUARTILE:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adthirdq",contentController.getPlayerTag());
                            break;
                        case AD_PERIOD_ENDED:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adperend",contentController.getPlayerTag());
                            break;
                        case AD_BREAK_STARTED:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adbstart",contentController.getPlayerTag());
                            break;
                        case AD_PERIOD_STARTED:
                            if(analyticsTracker != null) analyticsTracker.onEvent("adperstart",contentController.getPlayerTag());
                            break;
                    }
                }
            });

            AdsRenderingSettings adSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
            // Ads scheduled before 5 s into content are not played (the time is in seconds).
            // Preloading lets the next creative buffer ahead of time.
            adSettings.setPlayAdsAfterTime(5);
            adSettings.setEnablePreloading(true);

            // Initialize the ads manager.
            adsManager.init(adSettings);
        }
    }

}

package app.player2;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.media3.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.brid.domain.AdTagVO;
import tv.brid.domain.Api;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.domain.Playlist;
import tv.brid.domain.Skin;
import tv.brid.domain.Video;
import tv.brid.network.FetchData;
import tv.brid.network.GetLocation;
import tv.brid.network.GetPlaylist;
import tv.brid.network.GetVideo;
import tv.brid.network.GetVideoConfig;
import tv.brid.network.NetworkConnection;
import tv.brid.network.NetworkRequest;
import tv.brid.network.location.GeoLocation;
import tv.brid.network.location.Location;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.ui.ActionButton;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;

import app.ads.AdPlayerManager;
import app.ads.AdPlayerType;
import app.controls.ControlsManager;
import app.controls.CountdownListener;
import app.controls.DeviceUtils;
import app.controls.RenditionMenu;
import app.controls.ThemeColors;
import app.countdown.CountdownView;
import app.player3.DashPlaybackLoader;
import app.lifecycle.LifecycleAwarePlayer;
import app.lifecycle.NetworkMonitor;
import app.lifecycle.OwnerCallback;
import app.lifecycle.PlayerRegistry;
import app.core.ComponentRegistry;

import app.playerui.DvrControls;
import app.playerui.PlaybackListener;
import brid.player.AnalyticData;
import brid.player.PlaylistController;
import app.playback.PlaybackCallback;
import brid.player.PlaybackController;
import brid.player.AnalyticsSender;
import app.player.PingUrlBuilder;
import app.player.AutoplayMode;
import app.player.ColorIds;
import app.player.DrawableIds;
import app.player.LayoutIds;
import app.player.MessageConfig;
import app.player.MessageView;
import app.player.PlayerUtils;
import app.player.StringIds;
import app.player.ViewIds;
import app.rendition.LiveRenditionMenu;
import app.rendition.RenditionPicker;
import ad.schedule.AdBreak;
import ad.schedule.AdScheduler;
import app.ui.AnalyticsListener;
import app.ui.ErrorDisplay;
import app.ui.ErrorOverlay;
import app.ui.PlaylistAdapter;
import app.ui.ViewabilityTracker;

/**
 * Embeddable video player: content playback, ads, playlist, fullscreen handling and analytics.
 */
public final class BridPlayer implements View.OnClickListener, AdapterView.OnItemClickListener, VideoFrameMetadataListener, PlayerControlView.VisibilityListener,
        PlayerHost, PlaybackCallback, FetchData, LifecycleAwarePlayer {
    /**
     * Static, so every instance shares it: setAnalyticsListener on any player replaces the
     * listener for all of them. Each use copies it into a local before the null check, so a
     * listener cleared between the check and the call is not dereferenced.
     */
    static AnalyticsListener analyticsListener;
    /**
     * Guards startMonetization so the web ad player is configured and started at most once per
     * load. resetPlayerBeforeFetchingData clears it, which lets the next fetched result start
     * monetization again.
     */
    private boolean monetizeRequested;
    private List<MediaItem> mediaItems;
    /**
     * Set by requestWebAd when the web player is already active. While it is set, the READY branch
     * of playerStatusChanged leaves the loader alone and does not move lastIndex. Cleared on reset
     * and when onAdSlotResult receives a result that is not completed.
     */
    private boolean adPlaybackActive;
    private ExoPlayer exoPlayer;
    /**
     * Captured by showPlaylist just before it pauses content and written back by the playlist
     * close button, so closing the list resumes only what was playing when it opened.
     */
    private boolean wasPlayingBeforePlaylist;
    /**
     * Becomes true on the first READY with playWhenReady and is cleared on reset. A READY without
     * playWhenReady counts as a pause ("pa" ping and "pause" event) only after this is set, so the
     * paused READY before any play is not reported.
     */
    private boolean startedPlaying;
    /**
     * Mirrors the last state given to changeMute or updateMuteIcon. It picks the mute icon, and in
     * onRenderedFirstFrame it decides whether the unmute overlay appears.
     */
    private boolean muted;
    private CountdownView countdownView;
    /**
     * Created on the first rendered frame of a live stream. Once set, seeks and timeline changes
     * go to it instead of to the playback controller, and the TV action buttons call into it when
     * it is a DvrControls.
     */
    private PlaybackListener liveControls;
    /**
     * Cleared by resetPlayerBeforeFetchingData along with the other per-load flags.
     */
    private boolean loadCompleted;
    private PlaylistAdapter playlistAdapter;
    /**
     * When set, onResult plays only this video instead of the list in the API response.
     */
    private Video initialVideo;
    /**
     * Makes the "l" load ping fire once per instance. Unlike most per-load flags,
     * resetPlayerBeforeFetchingData does not clear it, so later loads send no further "l".
     */
    private boolean loadEventSent;
    private Player playerConfig;
    private Playlist playlist;
    private Partner partner;
    /**
     * Full play order after preparePlaylist: main videos, possibly shuffled, followed by related
     * videos. currentIndex indexes into this list.
     */
    private ArrayList<Video> videos;
    private ArrayList<Video> relatedVideos;
    /**
     * Last non-zero container size seen by the layout listener. The listener acts only when the
     * measured size differs from these values, so repeated layout passes with the same size do no
     * work.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Filled asynchronously by onLocation after the constructor's GetLocation call. It stays null
     * until then and is passed as-is into ad tag URLs.
     */
    private Location location;
    /**
     * Together with startWindowIndex, this is where prepareVideo seeks progressive media. An int
     * field starts at 0, not -1, so the default counts as a start position: window 0 at 0 ms, with
     * setMediaItems told to keep that position.
     */
    private long startPositionMs;
    private int startWindowIndex;
    private RenditionPicker renditionPicker;
    private AdScheduler adScheduler;
    /**
     * The ad break being played, read by analytics pings and by web bridge handling. playAdBreak
     * sets it; it is cleared when content ends and when an ad slot reports that it did not
     * complete.
     */
    private AdBreak currentAdBreak;
    private PlaybackController playbackController;
    /**
     * Layout params the player view had inline. enterFullscreen saves them and exitFullscreen
     * reuses them to put both views back at their previous size.
     */
    private ViewGroup.LayoutParams inlineLayoutParams;
    private View errorView;
    private Drawable fullscreenDrawable;
    private Drawable fullscreenOffDrawable;
    private Drawable muteDrawable;
    private ViewabilityTracker viewabilityTracker;
    private Drawable mutedDrawable;
    private PosterView posterView;
    private AdTagVO currentAdTag;
    private LifecycleOwner lifecycleOwner;
    private ErrorDisplay errorDisplay;
    /**
     * Remembered by executeRequest so the retry action offered by error() can call the same
     * request again.
     */
    private NetworkRequest lastRequest;
    /**
     * networkConnected only removes duplicate NetworkConnection reports, while online is the value
     * read by onAdSlotResult and onPlayerError. Both start false and the observer sets them
     * together.
     */
    private boolean networkConnected;
    private boolean online;
    /**
     * Extra query parameters handed to PlayerUtils.buildAdTagUrl for every ad tag; starts empty.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private PlayerEventListener playerListener = new PlayerEventListener();
    private View creditsView = null;
    private TextView creditsText = null;
    /**
     * Whether content was playing at the moment fullscreen was left. The dialog's dismiss listener
     * pauses content when this is false.
     */
    private boolean playingBeforeExit = false;
    /**
     * The inverse of the config's autohide_ad_controls. onResult sets it and shouldShowAdControls
     * returns it.
     */
    private boolean showAdControls = false;
    private boolean isTablet = false;
    /**
     * Copied from the config in onResult and passed to the AdScheduler that initializePlayer
     * creates.
     */
    private boolean dontStackMidrolls = false;
    /**
     * Gates applySkin in onResult and the skin fullscreen image in onVisibilityChange; starts
     * false.
     */
    private boolean skinEnabled = false;
    private boolean castConnected = false;
    private boolean fullscreen = false;
    private boolean playbackEnded = false;
    /**
     * When false, showLoader ignores every request and the loader keeps whatever visibility it
     * had.
     */
    private boolean loaderEnabled = true;
    private boolean controlsAllowed = true;
    private boolean active = true;
    private boolean webPlayerReady = false;
    private boolean pausedByUser = false;
    /**
     * Index into videos of the item being prepared, with -1 meaning none. prepareVideo and
     * playTrack set it and a reset returns it to -1. getCurrentVideo returns null for any value
     * outside 0 to size-1.
     */
    private int currentIndex = -1;
    /**
     * Index of the last item that reached READY outside web ad playback. prepareVideo increments
     * the "videosPlayed" counter only when currentIndex differs from it.
     */
    private int lastIndex = -1;
    private int offset = 0;
    /**
     * Bit mask tested by showDebugToast; 0 means no debug toasts. For example, a value of 5 shows
     * messages sent with flag 1 or flag 4 but not those sent with flag 2.
     */
    private int debugFlags = 0;
    private int playlistId = 0;
    /**
     * Radius used for the poster view. The constructor copies its argument here only when it is
     * positive, so a zero or negative argument leaves 1. applyRoundedCorners, however, receives
     * the raw argument and skips clipping for such values.
     */
    private int cornerRadius = 1;
    /**
     * -1 means unset. onResult passes a positive value to the overlay as its seek step and
     * releases the player view on 0. setSeekIncrement ignores negatives, so once set, the value
     * cannot return to -1.
     */
    private int seekIncrement = -1;
    /**
     * Number of enabled control buttons that do not fit the controls row. countOverflowButtons
     * recomputes it, and arrangeOverflowButtons reuses the last value in fullscreen.
     */
    private int overflowCount = 5;
    private String creditsColor = null;
    private String playerTag = null;
    private String language = "en";
    /**
     * Set when releasePlayer releases the ExoPlayer. It starts true because no player exists yet.
     */
    private boolean playerReleased = true;
    /**
     * Whether the last API result carried an ad schedule; it decides between the ad-dependent
     * autoplay modes.
     */
    private boolean hasAdSchedule = false;
    /**
     * Visibilities of the next and previous buttons, saved by hideControlsRow and restored by
     * showControlsRow.
     */
    private int nextVisibility = 2;
    private int previousVisibility = 2;
    private Context context;
    /**
     * Public so callers can replace it. Every ExoPlayer, HLS media source, GetVideo request and
     * ping sender used here comes from it.
     */
    public PlayerFactory playerFactory;
    private NetworkMonitor networkMonitor;
    private NetworkConnection networkConnection;
    /**
     * Built once in the constructor by createAdPlayerManager. Its IMA and web players are looked
     * up through getAdPlayer on each use, so either one may be absent at any call.
     */
    private AdPlayerManager adPlayerManager;
    private FrameLayout container;
    private long startTime;
    private FrameLayout rootView;
    private ImageButton repeatButton;
    private BridStyledPlayerView playerView;
    private BridPlayerOverlay overlayView;
    private AspectRatioFrameLayout aspectFrame;
    private FrameLayout shareOptionsLayout;
    private DefaultTimeBar timeBar;
    private RelativeLayout unmuteOverlay;
    private ViewGroup.LayoutParams timeBarLayoutParams;
    private FrameLayout contentHolder;
    private RelativeLayout playlistLayout;
    private ListView playlistListView;
    private TextView tvTitleText;
    private ProgressBar loader;
    private ProgressBar adLoader;
    private View adOverlay;
    private LinearLayout controlsRow;
    private LinearLayout overflowRow;
    private LinearLayout extraRow;
    RelativeLayout collapsedBar;
    private ImageButton overflowButton;
    private ImageButton overflowHideButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton startButton;
    private ImageButton playPauseButton;
    private ImageButton playPauseTvButton;
    public ActionButton tvActionLeft;
    public ActionButton tvActionRight;
    private ImageButton rewindButton;
    private ImageButton fastForwardButton;
    private ViewGroup controlsBar;
    private View rewButton;
    private View ffwdButton;
    private View rewWithAmountButton;
    private View ffwdWithAmountButton;
    private View progressContainer;
    private View centerControls;
    private View bottomBar;
    private ImageButton muteButton;
    private ImageView playlistCloseButton;
    private ImageButton fullscreenButton;
    private ImageButton shareButton;
    private ImageButton playlistButton;
    private View controlsBackground;
    private ImageButton endscreenButton;
    private TextView titleText;
    private WebView adWebView;
    private TextView renditionText;
    private ControlsManager controlsManager;
    private int fullscreenIconRes;
    private int fullscreenOffIconRes;
    private int muteIconRes;
    private int mutedIconRes;
    private int playlistIconRes;
    private int shareIconRes;
    private int spareIconRes;
    private int closeIconRes;
    private int seekIconRes;
    private int nextIconRes;
    private int previousIconRes;
    private int playedColor;
    private int unplayedColor;
    private int bufferedColor;
    private int scrubberColor;
    private int themeRes;
    private int playIconRes;
    /**
     * One dialog reused for every fullscreen entry. Its back handler leaves fullscreen first and
     * then lets the dialog close.
     */
    private Dialog fullscreenDialog;

    /**
     * Builds the whole view tree synchronously. It wires the network and lifecycle observers,
     * inflates the layout, looks up each control and makes this object its click listener. It then
     * applies default icons and time bar colours, and finally adds the root view to the emptied
     * container with the controls and progress area hidden. No video loads until loadVideo,
     * fetchVideo, loadPlaylist or openPlaylist runs. The context is later cast to Activity for
     * orientation changes, so it has to be one.
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    public BridPlayer(Context context, FrameLayout container, int cornerRadius) {
        this.context = context;
        playerFactory = new DefaultPlayerFactory(context);
        if (cornerRadius > 0) {
            this.cornerRadius = cornerRadius;
        }
        // Runs each time the monitor reports a lifecycle owner. A repeated report of the same
        // owner returns early so observers are not stacked. A new owner gets a new
        // NetworkConnection observer bound to it.
        networkMonitor = new NetworkMonitor(new OwnerCallback() {
            @Override
            public void onOwnerAvailable(LifecycleOwner owner) {
                if (lifecycleOwner == owner) {
                    return;
                }
                lifecycleOwner = owner;
                (networkConnection = new NetworkConnection(context.getApplicationContext())).observe(owner, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isConnected) {
                        PlayerUtils.log(getClass(), "NetworkConnection onChanged", isConnected.toString());
                        // Duplicate reports are dropped. Because networkConnected starts false, an
                        // initial "disconnected" report does nothing, while the first "connected"
                        // report reaches the playback controller if one exists.
                        if (isConnected.booleanValue() == networkConnected) {
                            return;
                        }
                        networkConnected = isConnected;
                        online = isConnected;
                        // Losing the network only hides the controls, and regaining it notifies
                        // the controller. Both paths need a controller, which exists only after
                        // onResult.
                        if (!isConnected && playbackController != null) {
                            playbackController.hideControls();
                        } else if (playbackController != null) {
                            playbackController.onNetworkConnectionSuccess();
                        }
                    }
                });
            }
        });
        // Hooks the monitor to the process lifecycle. release removes it again, so a player that
        // is never released keeps this observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(networkMonitor);
        // Starts a location lookup that answers through onLocation. Ad tags built before the
        // answer arrives carry a null location.
        new GetLocation(this).call();
        adPlayerManager = createAdPlayerManager();
        // A smallest screen width of 600 dp or more counts as a tablet. Tablets keep sensor
        // rotation when entering and leaving fullscreen, while phones are switched to landscape
        // and back to portrait.
        isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        this.container = container;
        container.removeAllViews();
        // Seconds since the epoch. It is reset on every fetch and passed into each ad tag URL.
        startTime = System.currentTimeMillis() / 1000L;
        // Inflated without a parent, so the container's layout params do not apply yet. The view
        // is attached at the end of the constructor.
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(LayoutIds.playerLayout, null);
        repeatButton = (ImageButton) rootView.findViewById(ViewIds.repeatButton);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        playerView = (BridStyledPlayerView) rootView.findViewById(ViewIds.playerView);
        overlayView = (BridPlayerOverlay) rootView.findViewById(ViewIds.overlayView);
        setupOverlayGestures();
        // Content controls stay hidden during ads, appear automatically, and hide after 4000 ms
        // without interaction.
        playerView.setControllerHideDuringAds(true);
        playerView.requestFocus();
        playerView.setShutterBackgroundColor(0);
        playerView.setControllerShowTimeoutMs(4000);
        playerView.setControllerAutoShow(true);
        playerView.setControllerVisibilityListener(this);
        aspectFrame = (AspectRatioFrameLayout) rootView.findViewById(R.id.exo_content_frame);
        shareOptionsLayout = (FrameLayout) rootView.findViewById(ViewIds.shareOptions);
        timeBar = (DefaultTimeBar) rootView.findViewById(ViewIds.timeBar);
        unmuteOverlay = (RelativeLayout) rootView.findViewById(ViewIds.unmuteOverlay);
        if (unmuteOverlay != null) {
            unmuteOverlay.setOnClickListener(this);
        }
        // The time bar's params are kept only on layouts that are not TV.
        if (!DeviceUtils.isTv(context)) {
            timeBarLayoutParams = timeBar.getLayoutParams();
        }
        contentHolder = (FrameLayout) rootView.findViewById(ViewIds.contentHolder);
        playlistLayout = (RelativeLayout) rootView.findViewById(ViewIds.playlistLayout);
        playlistListView = (ListView) rootView.findViewById(ViewIds.playlistList);
        tvTitleText = (TextView) rootView.findViewById(ViewIds.tvTitle);
        playlistListView.setOnItemClickListener(this);
        playlistListView.setNestedScrollingEnabled(true);
        loader = (ProgressBar) rootView.findViewById(ViewIds.loader);
        adLoader = (ProgressBar) rootView.findViewById(ViewIds.adLoader);
        adOverlay = rootView.findViewById(ViewIds.adOverlay);
        controlsRow = (LinearLayout) rootView.findViewById(R.id.exo_basic_controls);
        overflowRow = (LinearLayout) rootView.findViewById(R.id.exo_extra_controls);
        extraRow = (LinearLayout) rootView.findViewById(ViewIds.extraRow);
        collapsedBar = (RelativeLayout) rootView.findViewById(ViewIds.collapsedBar);
        overflowButton = (ImageButton) rootView.findViewById(R.id.exo_overflow_show);
        // Looked up in the player view rather than the root. showOverflow adds it back to the
        // overflow row whenever it has no parent.
        overflowHideButton = (ImageButton) playerView.findViewById(R.id.exo_overflow_hide);
        nextButton = (ImageButton) rootView.findViewById(ViewIds.nextButton);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        previousButton = (ImageButton) rootView.findViewById(ViewIds.previousButton);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }
        startButton = (ImageButton) rootView.findViewById(ViewIds.startButton);
        startButton.setOnClickListener(this);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.exo_play_pause);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(this);
        }
        playPauseTvButton = (ImageButton) rootView.findViewById(ViewIds.playPauseTv);
        if (playPauseTvButton != null) {
            playPauseTvButton.setOnClickListener(this);
        }
        tvActionLeft = (ActionButton) rootView.findViewById(ViewIds.tvActionLeft);
        tvActionRight = (ActionButton) rootView.findViewById(ViewIds.tvActionRight);
        if (tvActionLeft != null) {
            tvActionLeft.setOnClickListener(this);
        }
        if (tvActionRight != null) {
            tvActionRight.setOnClickListener(this);
        }
        rewindButton = (ImageButton) rootView.findViewById(ViewIds.rewindButton);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(this);
            // On TV, focus wraps between the two seek buttons: left from rewind goes to
            // fast-forward, and right from fast-forward goes to rewind.
            rewindButton.setNextFocusLeftId(ViewIds.fastForwardButton);
        }
        fastForwardButton = (ImageButton) rootView.findViewById(ViewIds.fastForwardButton);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(this);
            fastForwardButton.setNextFocusRightId(ViewIds.rewindButton);
        }
        // The centre controls' parent is the bar that holds the seek buttons. The variants that
        // show a seek amount are taken out of it, so only the plain rewind and fast-forward
        // buttons remain.
        controlsBar = (ViewGroup) rootView.findViewById(R.id.exo_center_controls).getParent();
        rewButton = rootView.findViewById(R.id.exo_rew);
        ffwdButton = rootView.findViewById(R.id.exo_ffwd);
        rewWithAmountButton = rootView.findViewById(R.id.exo_rew_with_amount);
        ffwdWithAmountButton = rootView.findViewById(R.id.exo_ffwd_with_amount);
        controlsBar.removeView(rewWithAmountButton);
        controlsBar.removeView(ffwdWithAmountButton);
        if (ffwdWithAmountButton != null) {
            ffwdWithAmountButton.setVisibility(View.INVISIBLE);
        }
        if (rewWithAmountButton != null) {
            rewWithAmountButton.setVisibility(View.INVISIBLE);
        }
        // The parent of the bottom bar. setProgressBarsVisible later treats it as a
        // PlayerControlView and toggles its children by position.
        progressContainer = (View) rootView.findViewById(R.id.exo_bottom_bar).getParent();
        centerControls = rootView.findViewById(R.id.exo_center_controls);
        bottomBar = rootView.findViewById(R.id.exo_bottom_bar);
        muteButton = (ImageButton) rootView.findViewById(ViewIds.muteButton);
        muteButton.setOnClickListener(this);
        playlistCloseButton = (ImageView) rootView.findViewById(ViewIds.playlistClose);
        playlistCloseButton.setOnClickListener(this);
        fullscreenButton = (ImageButton) rootView.findViewById(ViewIds.fullscreenButton);
        fullscreenButton.setOnClickListener(this);
        shareButton = (ImageButton) rootView.findViewById(ViewIds.shareButton);
        shareButton.setOnClickListener(this);
        playlistButton = (ImageButton) rootView.findViewById(ViewIds.playlistButton);
        playlistButton.setOnClickListener(this);
        controlsBackground = rootView.findViewById(R.id.exo_controls_background);
        endscreenButton = (ImageButton) rootView.findViewById(ViewIds.endscreenButton);
        titleText = (TextView) rootView.findViewById(ViewIds.title);
        adWebView = (WebView) rootView.findViewById(ViewIds.adWebView);
        renditionText = (TextView) rootView.findViewById(ViewIds.rendition);
        renditionText.setOnClickListener(this);
        controlsManager = new ControlsManager(context, rootView, controlsBar);
        fullscreenIconRes = DrawableIds.fullscreenIcon;
        fullscreenOffIconRes = DrawableIds.fullscreenOffIcon;
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, fullscreenIconRes));
        muteIconRes = DrawableIds.muteIcon;
        mutedIconRes = DrawableIds.mutedIcon;
        // muted is still false here, so the unmuted icon shows until a config arrives.
        muteButton.setImageDrawable(ContextCompat.getDrawable(context, muted ? mutedIconRes : muteIconRes));
        playlistButton.setImageDrawable(ContextCompat.getDrawable(context, playlistIconRes = DrawableIds.playlistIcon));
        shareButton.setImageDrawable(ContextCompat.getDrawable(context, shareIconRes = DrawableIds.shareIcon));
        spareIconRes = DrawableIds.spareIcon;
        playlistCloseButton.setImageDrawable(ContextCompat.getDrawable(context, closeIconRes = DrawableIds.closeIcon));
        // TV layouts get the seek icon on fast-forward and no next or previous icons. Other
        // layouts get next and previous icons.
        if (DeviceUtils.isTv(context)) {
            fastForwardButton.setImageDrawable(ContextCompat.getDrawable(context, seekIconRes = DrawableIds.seekIcon));
        } else {
            nextIconRes = DrawableIds.nextIcon;
            nextButton.setImageDrawable(ContextCompat.getDrawable(context, nextIconRes));
            previousIconRes = DrawableIds.previousIcon;
            previousButton.setImageDrawable(ContextCompat.getDrawable(context, previousIconRes));
        }
        playedColor = ColorIds.playedColor;
        unplayedColor = ColorIds.unplayedColor;
        bufferedColor = ColorIds.bufferedColor;
        scrubberColor = ColorIds.scrubberColor;
        themeRes = DrawableIds.themeBackground;
        if (timeBar != null) {
            timeBar.setPlayedColor(ContextCompat.getColor(context, playedColor));
            timeBar.setUnplayedColor(ContextCompat.getColor(context, unplayedColor));
            timeBar.setBufferedColor(ContextCompat.getColor(context, bufferedColor));
            timeBar.setScrubberColor(ContextCompat.getColor(context, scrubberColor));
        }
        if (!DeviceUtils.isTv(context)) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, playIconRes = DrawableIds.playIcon));
        } else {
            playPauseTvButton.setImageDrawable(ContextCompat.getDrawable(context, playIconRes = DrawableIds.playIcon));
        }
        // Leaves fullscreen before the default back handling, so the player and overlay views are
        // moved out of the dialog before it closes.
        fullscreenDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (fullscreen) {
                    exitFullscreen();
                }
                super.onBackPressed();
            }
        };
        titleText.setVisibility(View.GONE);
        // Runs on every layout pass but acts only when the container has a new non-zero size and
        // the player is inline. Without a config, it stretches the player and overlay to the
        // container. With a config, it reapplies control visibility and branding, then sizes both
        // views to the config's aspect ratio.
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredWidth = BridPlayer.this.container.getMeasuredWidth();
                int measuredHeight = BridPlayer.this.container.getMeasuredHeight();
                if ((containerWidth != measuredWidth || containerHeight != measuredHeight) && measuredWidth != 0
                        && measuredHeight != 0 && !fullscreen) {
                    containerWidth = measuredWidth;
                    containerHeight = measuredHeight;
                    if (playerConfig == null) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(measuredWidth, measuredHeight);
                        playerView.setLayoutParams(params);
                        overlayView.setLayoutParams(params);
                        return;
                    }
                    // A null controls flag leaves control visibility as it is. false hides the
                    // time bar and, when all three TV buttons exist, the TV play and seek buttons;
                    // true shows them.
                    if (playerConfig.getControls() != null) {
                        controlsManager.setControlsEnabled(playerConfig.getControls());
                        if (!playerConfig.getControls()) {
                            timeBar.setVisibility(View.INVISIBLE);
                            if (playPauseTvButton != null && fastForwardButton != null && rewindButton != null) {
                                playPauseTvButton.setVisibility(View.INVISIBLE);
                                rewindButton.setVisibility(View.INVISIBLE);
                                fastForwardButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            timeBar.setVisibility(View.VISIBLE);
                            if (playPauseTvButton != null && fastForwardButton != null && rewindButton != null) {
                                playPauseTvButton.setVisibility(View.VISIBLE);
                                rewindButton.setVisibility(View.VISIBLE);
                                fastForwardButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    updateControls();
                    // Branding is hidden while an IMA ad player exists; otherwise it is shown from
                    // the config's position, image and link.
                    if (playerConfig.getBranding() != null) {
                        if (adPlayerManager.getAdPlayer(AdPlayerType.ImaPlayer) != null) {
                            controlsManager.hideBranding();
                        } else {
                            controlsManager.showBranding(playerConfig.getBranding().getPos(),
                                    playerConfig.getBranding().getImg(), playerConfig.getBranding().getUrl());
                        }
                    }
                    // Integer arithmetic runs before rounding. A 1080-wide container with a
                    // 640x360 config gives 360*1080/640 = 388800/640 = 607, with the .5 dropped
                    // before Math.round sees the value.
                    int playerHeight = Math.round(playerConfig.getHeight().intValue() * measuredWidth
                            / playerConfig.getWidth().intValue());
                    // Resizes when either the computed height or the container height differs from
                    // the player's current height. A container taller than the video therefore
                    // still causes a resize to the aspect height.
                    if (playerHeight != playerView.getHeight() || measuredHeight != playerView.getHeight()) {
                        showDebugToast("playerHolder: " + measuredWidth + "x" + measuredHeight
                                + ", setting playerView to: " + measuredWidth + "x" + playerHeight, 1);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(measuredWidth, playerHeight);
                        playerView.setLayoutParams(params);
                        overlayView.setLayoutParams(params);
                    }
                }
            }
        });
        // Uses the constructor argument, so a zero or negative radius leaves the player view
        // unclipped.
        applyRoundedCorners(cornerRadius);
        // The seek controls and the progress area start hidden before any video is loaded.
        controlsBar.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        this.container.addView(rootView);
    }

    /**
     * HLS content is recognised by the type of manifest the player reports. exoPlayer must be set.
     */
    private boolean isHlsSource() {
        return exoPlayer.getCurrentManifest() != null && exoPlayer.getCurrentManifest() instanceof androidx.media3.exoplayer.hls.HlsManifest;
    }

    /**
     * buffering calls this with true, and READY outside web ads and the end of an ad call it with
     * false.
     */
    public void showLoader(boolean show) {
        PlayerUtils.log(BridPlayer.class, "showLoader");
        if (!loaderEnabled) {
            return;
        }
        loader.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    /** An HLS source whose media playlist has no end tag is treated as live. */
    private boolean isLiveStream() {
        // Example: a media playlist still growing, with no end tag, gives true. Once the end tag
        // appears, the same stream counts as on-demand.
        return isHlsSource() && !((androidx.media3.exoplayer.hls.HlsManifest) exoPlayer.getCurrentManifest()).mediaPlaylist.hasEndTag;
    }

    /**
     * Closing either rendition menu needs no follow-up, so both dismissal callbacks are empty.
     */
    private static void onLiveRenditionDismissed() {}

    /**
     * Live and on-demand rendition changes end in the same place: the playback controller receives
     * the new source and the current position.
     */
    private void changeLiveRendition(String source) {
        changeVideoSource(source);
    }

    private static void onRenditionDismissed() {}

    private void changeRendition(String source) {
        changeVideoSource(source);
    }

    /**
     * Shows the toast only when every bit of flag is also set in debugFlags. With debugFlags 3,
     * flags 1 and 2 show and flag 4 does not.
     */
    private void showDebugToast(String message, int flag) {
        if ((debugFlags & flag) == flag) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every fetch first tears down the previous load, even when request is null. A request that
     * throws shows an error overlay whose retry calls the same request again and reports
     * "neterror".
     */
    private void executeRequest(NetworkRequest request) {
        resetPlayerBeforeFetchingData();
        if (request == null) {
            return;
        }
        // Stored before the call, so error(), reached later through the FetchData callbacks, can
        // retry it.
        lastRequest = request;
        try {
            request.call();
        } catch (Exception e) {
            // The overlay is attached to the player view and kept in errorDisplay, so the next
            // reset can dismiss it.
            errorDisplay = new ErrorOverlay(playerView);
            errorDisplay.show(e.getMessage(), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    request.call();
                    AnalyticsListener listener = analyticsListener;
                    if (listener != null) {
                        listener.onEvent("neterror", BridPlayer.this.getPlayerTag());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Builds the manager as an anonymous subclass: start, setMuted, loadAd, setAdBreak and
     * configure do nothing, and isActive always returns false. Only pause and release do work;
     * each forwards to the web player and then the IMA player, skipping whichever getAdPlayer
     * returns as null.
     */
    private AdPlayerManager createAdPlayerManager() {
        return new AdPlayerManager() {
            @Override
            public boolean isActive() {
                return false;
            }

            @Override
            public void start() {}

            @Override
            public void setMuted(Boolean muted) {}

            @Override
            public void pause() {
                if (adPlayerManager != null) {
                    AdPlayerType type = AdPlayerType.WebPlayer;
                    if (adPlayerManager.getAdPlayer(type) != null) {
                        adPlayerManager.getAdPlayer(type).pause();
                    }
                }
                if (adPlayerManager != null) {
                    AdPlayerType type = AdPlayerType.ImaPlayer;
                    if (adPlayerManager.getAdPlayer(type) != null) {
                        adPlayerManager.getAdPlayer(type).pause();
                    }
                }
            }

            @Override
            public void release() {
                if (adPlayerManager != null) {
                    AdPlayerType type = AdPlayerType.WebPlayer;
                    if (adPlayerManager.getAdPlayer(type) != null) {
                        adPlayerManager.getAdPlayer(type).release();
                    }
                }
                if (adPlayerManager != null) {
                    AdPlayerType type = AdPlayerType.ImaPlayer;
                    if (adPlayerManager.getAdPlayer(type) != null) {
                        adPlayerManager.getAdPlayer(type).release();
                    }
                }
            }

            @Override
            public void loadAd(String adTag) {}

            @Override
            public void setAdBreak(AdBreak adBreak) {}

            @Override
            public void configure(Player player, Partner partner) {}
        };
    }

    /**
     * Order matters. The inline params are saved, both views are detached from their current
     * parent and added to the dialog at full size, the orientation is requested, the dismiss
     * listener is installed, and only then is the dialog shown. It reports "fsreq" to the listener
     * and sends an "fs" ping.
     */
    private void enterFullscreen() {
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("fsreq", getPlayerTag());
        }
        // exitFullscreen puts the views back with these params. The layout listener skips resizes
        // while fullscreen, so a container change during fullscreen is not applied here.
        inlineLayoutParams = playerView.getLayoutParams();
        // exitFullscreen and closeFullscreen reset these flags to 0.
        playerView.setSystemUiVisibility(4102);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        // A view can have only one parent, so both views are detached above before they are added
        // to the dialog at match_parent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fullscreenDialog.addContentView(playerView, params);
        fullscreenDialog.addContentView(overlayView, params);
        fullscreen = true;
        // Phones are locked to sensor landscape. Tablets keep sensor rotation.
        if (!isTablet) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Installed on every entry, replacing the previous listener. It runs for any dismissal,
        // whether through exitFullscreen, closeFullscreen or the back key.
        fullscreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no IMA player, or one that is not active, controls come back and content is
                // paused if it was not playing when fullscreen was left. During an active IMA ad,
                // only the controller is hidden and the play state is untouched.
                AdPlayerType type = AdPlayerType.ImaPlayer;
                if (adPlayerManager.getAdPlayer(type) == null) {
                    BridPlayer.this.showControls();
                    if (!playingBeforeExit) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                } else if (!adPlayerManager.getAdPlayer(type).isActive()) {
                    BridPlayer.this.showControls();
                    if (!playingBeforeExit) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                } else {
                    playerView.hideController();
                }
                AnalyticsListener listener = analyticsListener;
                if (listener != null) {
                    listener.onEvent("fsendreq", BridPlayer.this.getPlayerTag());
                }
                // Phones return to portrait. Tablets stay on sensor rotation.
                if (!isTablet) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
        // The fullscreen-off icon is applied only when an IMA player exists and is idle. In every
        // other case the button keeps its current icon.
        AdPlayerType type = AdPlayerType.ImaPlayer;
        if (adPlayerManager.getAdPlayer(type) != null && !adPlayerManager.getAdPlayer(type).isActive()) {
            setButtonIcon(fullscreenButton, fullscreenOffDrawable, fullscreenOffIconRes, context);
        }
        fullscreenDialog.show();
        send(new AnalyticData("fs", null));
    }

    /**
     * Maps ExoPlayer state changes onto loader visibility, analytics and controller calls. The
     * three checks are independent, but a state has only one value, so at most one branch runs per
     * call.
     */
    private void playerStatusChanged(boolean playWhenReady, int state) {
        PlayerUtils.log(BridPlayer.class, "playerStatusChanged", String.valueOf(playWhenReady), String.valueOf(state));
        if (state == androidx.media3.common.Player.STATE_BUFFERING) {
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("buffering", getPlayerTag());
            }
            showLoader(true);
        }
        // The ad break is forgotten, and the controller is told the duration of the item that
        // ended.
        if (state == androidx.media3.common.Player.STATE_ENDED) {
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("end", getPlayerTag());
            }
            currentAdBreak = null;
            playbackEnded = true;
            playbackController.onVideoEnded(exoPlayer.getDuration());
        }
        if (state == androidx.media3.common.Player.STATE_READY) {
            PlayerUtils.log(BridPlayer.class, "Player.STATE_READY", String.valueOf(isHlsSource()));
            // On a live HLS stream on TV, both DVR action buttons appear and D-pad focus wraps
            // around them. Left from rewind reaches the left action, and left from that reaches
            // the right action. Right from the right action wraps to the left one, and right from
            // fast-forward leads into the right action.
            if (isLiveStream() && DeviceUtils.isTv(context)) {
                PlayerUtils.log(BridPlayer.class, "isSDKRunningOnTvDevice = true", String.valueOf(isHlsSource()));
                tvActionLeft.setVisibility(View.VISIBLE);
                tvActionLeft.setOnClickListener(this);
                tvActionRight.setVisibility(View.VISIBLE);
                tvActionRight.setOnClickListener(this);
                if (tvActionLeft != null) {
                    rewindButton.setNextFocusLeftId(ViewIds.tvActionLeft);
                    tvActionRight.setNextFocusRightId(ViewIds.tvActionLeft);
                }
                if (tvActionRight != null) {
                    fastForwardButton.setNextFocusRightId(ViewIds.tvActionRight);
                    tvActionLeft.setNextFocusLeftId(ViewIds.tvActionRight);
                }
            }
            // READY clears the ended flag. handleWebBridgeEvent reads that flag to report position
            // -1 after content has ended.
            playbackEnded = false;
            // While a web ad is active, the loader stays as the ad flow left it and lastIndex does
            // not move. Outside ads, content reaching READY marks the current index as counted.
            if (!adPlaybackActive) {
                showLoader(false);
                if (!exoPlayer.isPlayingAd()) {
                    updateLastIndex();
                }
            }
            // A READY with playWhenReady removes the poster and records the first start. A READY
            // without it, after content has started, counts as a pause.
            if (playWhenReady) {
                hidePoster();
                startedPlaying = true;
                AnalyticsListener listener = analyticsListener;
                if (listener != null) {
                    listener.onEvent("play", getPlayerTag());
                }
            } else if (startedPlaying) {
                send(new AnalyticData("pa", null));
                AnalyticsListener listener = analyticsListener;
                if (listener != null) {
                    listener.onEvent("pause", getPlayerTag());
                }
            }
            // The ad progress spinner is hidden on every READY.
            hideAdProgress();
        }
    }

    /**
     * Runs only when the config enables monetization and it has not already run for this load. It
     * configures the web ad player with the player config and partner, then starts it.
     */
    private void startMonetization() {
        if (playerConfig.getMonetize() && !monetizeRequested) {
            monetizeRequested = true;
            AdPlayerType type = AdPlayerType.WebPlayer;
            adPlayerManager.getAdPlayer(type).configure(playerConfig, partner);
            adPlayerManager.getAdPlayer(type).start();
        }
    }

    /**
     * Acts only when a player exists, so a second call finds null and does nothing. playerReleased
     * records that a release happened.
     */
    private void releasePlayer() {
        PlayerUtils.log(BridPlayer.class, "releasePlayer");
        androidx.media3.common.Player player = exoPlayer;
        if (player != null) {
            player.release();
            playerReleased = true;
            exoPlayer = null;
            // Interval ads counted against this player stop with it.
            ComponentRegistry.getInstance().release();
        }
    }

    /**
     * Returns the object to its pre-load state: the error UI is removed, per-load flags and
     * indexes are cleared, and the config, playlist, partner, video list, adapter and scheduler
     * are dropped. The old player is paused and rewound before it is released, and both ad players
     * are released last, so nothing from the previous load keeps playing once a new request
     * starts.
     */
    private void resetPlayerBeforeFetchingData() {
        PlayerUtils.log(BridPlayer.class, "resetPlayerBeforeFetchingData");
        // Copied into a local, so the dismissal uses the overlay present at this moment.
        ErrorDisplay display = errorDisplay;
        if (display != null) {
            display.dismiss();
        }
        removeErrorView();
        // Clearing this lets the next result start monetization again.
        monetizeRequested = false;
        startTime = System.currentTimeMillis() / 1000L;
        titleText.setVisibility(View.VISIBLE);
        aspectFrame.setVisibility(View.VISIBLE);
        showWebview(false);
        playbackEnded = false;
        loadCompleted = false;
        startedPlaying = false;
        adPlaybackActive = false;
        currentIndex = -1;
        lastIndex = -1;
        // From here until onResult, playerConfig is null. onVisibilityChange and the layout
        // listener check for that, and the released player makes onClick return early.
        playerConfig = null;
        playlist = null;
        partner = null;
        videos = null;
        playlistAdapter = null;
        adScheduler = null;
        androidx.media3.common.Player player = exoPlayer;
        if (player != null) {
            player.setPlayWhenReady(false);
            exoPlayer.seekTo(0L);
            playerView.hideController();
        }
        if (playlistListView != null) {
            playlistListView.setVisibility(View.GONE);
        }
        if (playlistLayout != null) {
            playlistLayout.setVisibility(View.GONE);
        }
        if (posterView != null) {
            hidePoster();
            posterView = null;
        }
        hideRepeatButton();
        // The release comes after the pause and rewind above, so those calls still reach a live
        // player.
        releasePlayer();
        killAdPlayer();
    }

    /**
     * Returns the view height that keeps the config's aspect ratio at the current view width,
     * computed in integer steps. A width of 1080 with a 16x9 config gives 1080*9/16 = 607. Without
     * a config it returns 1.
     */
    private float getPlayerHeight() {
        if (playerConfig != null) {
            return playerView.getWidth() * playerConfig.getHeight().intValue() / playerConfig.getWidth().intValue();
        }
        return 1.0F;
    }

    /**
     * Only drops the reference before building a new player. On the fetch path,
     * resetPlayerBeforeFetchingData has already released the old one.
     */
    private void reinitializePlayer() {
        exoPlayer = null;
        initializePlayer();
    }

    /**
     * Without a player nothing changes, not even the muted flag. Otherwise the content volume
     * becomes 0 or 0.7, the same mute state goes to both ad players, and the icon is updated. When
     * track is true, an "m" or "u" ping is also sent.
     */
    private void changeMute(boolean mute, boolean track) {
        PlayerUtils.log(BridPlayer.class, "changeMute");
        androidx.media3.common.Player player = exoPlayer;
        if (player == null) {
            return;
        }
        muted = mute;
        // Unmuting always sets 0.7, never a volume that was set elsewhere.
        player.setVolume(mute ? 0.0F : 0.7F);
        AdPlayerType imaType = AdPlayerType.ImaPlayer;
        if (adPlayerManager.getAdPlayer(imaType) != null) {
            adPlayerManager.getAdPlayer(imaType).setMuted(muted);
        }
        AdPlayerType webType = AdPlayerType.WebPlayer;
        if (adPlayerManager.getAdPlayer(webType) != null) {
            adPlayerManager.getAdPlayer(webType).setMuted(muted);
        }
        updateMuteIcon(muted);
        if (track) {
            if (mute) {
                send(new AnalyticData("m", null));
            } else {
                send(new AnalyticData("u", null));
            }
        }
    }

    /**
     * The controller performs the actual switch. Passing the current position lets it continue
     * from the same point.
     */
    private void changeVideoSource(String source) {
        PlayerUtils.log(BridPlayer.class, "changeVideoSource", source);
        playbackController.changeRendition(source, getCurrentPosition());
    }

    /**
     * Moves enabled buttons from wherever they sit into the controls row, in the fixed order
     * share, cogwheel, playlist, fullscreen, and stops after count moves. With count 2, share and
     * playlist enabled and cogwheel disabled, share and playlist move and fullscreen stays where
     * it is.
     */
    private void moveButtonsToControlsRow(Player player, int count) {
        overflowButton.setVisibility(View.GONE);
        controlsRow.removeView(playerView.findViewById(R.id.exo_overflow_hide));
        // Each button is removed from its current parent first, because a view that has a parent
        // cannot be added to another group.
        if (player.getShareScreen()) {
            ((ViewGroup) shareButton.getParent()).removeView(shareButton);
            controlsRow.addView(shareButton);
            // Pre-decrement, so a count of 1 moves exactly one button before returning.
            if (--count == 0) {
                return;
            }
        }
        if (player.getCogwheel()) {
            ((ViewGroup) renditionText.getParent()).removeView(renditionText);
            controlsRow.addView(renditionText);
            if (--count == 0) {
                return;
            }
        }
        if (player.getPlaylistScreen()) {
            ((ViewGroup) playlistButton.getParent()).removeView(playlistButton);
            controlsRow.addView(playlistButton);
            if (--count == 0) {
                return;
            }
        }
        if (player.getFullscreen()) {
            ((ViewGroup) fullscreenButton.getParent()).removeView(fullscreenButton);
            controlsRow.addView(fullscreenButton);
        }
    }

    /**
     * Requires a player, because it reads isPlaying first. Both views leave the dialog, and the
     * dialog is dismissed, which triggers the listener set by enterFullscreen. The views are then
     * added back to the container with the saved inline params.
     */
    public void exitFullscreen() {
        playingBeforeExit = exoPlayer.isPlaying();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        // On phones and tablets this hides the controls; only TV shows them.
        setTimelineVisibility(true);
        fullscreen = false;
        fullscreenDialog.dismiss();
        playerView.setSystemUiVisibility(0);
        // The re-add is posted to the container's message queue rather than done inline. Each view
        // is then laid out at the player view's current bounds.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.addView(playerView, inlineLayoutParams);
                container.addView(overlayView, inlineLayoutParams);
                playerView.layout(playerView.getLeft(), playerView.getTop(), playerView.getRight(),
                        playerView.getBottom());
                overlayView.layout(playerView.getLeft(), playerView.getTop(), playerView.getRight(),
                        playerView.getBottom());
            }
        });
        if (!isTablet) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Always uses the default resource from DrawableIds, not the icon chosen through
        // setFullscreenIcon.
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.fullscreenIcon));
        send(new AnalyticData("fs", null));
        // The dialog's dismiss listener reports "fsendreq".
    }

    /**
     * Collects the ad break fields, video id, visible size, DRM and device markers into one ping
     * URL and sends it through the factory's PingSender. Nothing is sent until both a partner and
     * a config exist.
     */
    private void sendAnalytics(String event, String value) {
        PlayerUtils.log(BridPlayer.class, "sendAnalytics", event);
        int visiblePercent = DeviceUtils.getVisiblePercent(playerView);
        int videoId = 0;
        // The player counts as in view when at least half of it is visible.
        int inView = visiblePercent >= 50 ? 1 : 0;
        AdBreak adBreak = currentAdBreak;
        String empty = "";
        // "p" for a primary ad break, "b" for a backfill one, and empty without an ad break. The
        // other ad fields are likewise empty strings outside an ad.
        String adSource = adBreak != null ? !adBreak.isBackfill() ? "p" : "b" : "";
        String adType = currentAdBreak != null ? String.valueOf(currentAdBreak.getType()) : "";
        String adIndex = currentAdBreak == null ? "" : String.valueOf(currentAdBreak.getAdIndex());
        String podIndex = currentAdBreak == null ? "" : String.valueOf(currentAdBreak.getPodIndex());
        String podSize = currentAdBreak == null ? "" : String.valueOf(currentAdBreak.getPodSize());
        String adOffset = currentAdBreak == null ? "" : String.valueOf(currentAdBreak.getOffset());
        Video video = getCurrentVideo();
        if (video != null) {
            videoId = video.getId();
        }
        // Width and rounded aspect height joined with "|", for example "1080|607".
        String size = playerView.getWidth() + "|" + Math.round(getPlayerHeight());
        String url = null;
        // "d" when the current video carries a DRM config and empty otherwise. The device marker
        // is "s" on TV and "m" elsewhere.
        String drm = (video != null ? video.getDrmConfigVO() : null) != null ? "d" : empty;
        String device = DeviceUtils.isTv(context) ? "s" : "m";
        if (partner != null && playerConfig != null) {
            PingUrlBuilder builder = new PingUrlBuilder();
            try {
                url = builder.buildPingUrl(String.valueOf(partner.getId()), String.valueOf(playerConfig.getOwner_id()),
                        String.valueOf(playerConfig.getId()), String.valueOf(videoId), event, size, adType, podIndex,
                        value, adSource, device, String.valueOf(inView), adIndex, podSize, drm, adOffset,
                        playlistId, video != null ? video.getChannel() : null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerFactory.get(PingSender.class).send(url);
        }
    }

    /**
     * Builds the full ad tag URL, records the tag as current and logs the URL. The IMA player
     * receives the plain decoded URL, and any other type receives a JSON array holding one object
     * with the tag id and the encoded URL. Needs playerConfig.
     */
    private String buildAdTag(AdTagVO adTag, AdPlayerType type) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // Encoded here so it can sit inside the JSON for the web player; the IMA branch decodes it
        // again.
        String url = PlayerUtils.urlEncode(PlayerUtils.buildAdTagUrl(context, adTag.getUrl(), requestParams,
                startTime, playerConfig.getWidth(), playerConfig.getHeight(), getCurrentVideo(), playerConfig,
                location));
        try {
            object.put("id", adTag.getId());
            object.put("url", url);
            array.put(object);
            showDebugToast("WebBridge: adTag " + object.get("url"), 1);
        } catch (JSONException e) {}
        currentAdTag = adTag;
        logAdTag(url);
        // Example: an encoded "a%3Db%26c%3Dd" decodes to "a=b&c=d". If UTF-8 decoding were
        // unsupported, the result would be an empty string.
        if (type == AdPlayerType.ImaPlayer) {
            String decoded;
            try {
                decoded = URLDecoder.decode(object.optString("url").toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                decoded = "";
            }
            return decoded;
        }
        // The web player's format: a one-entry array of the form [{"id": ..., "url": "..."}].
        return array.toString();
    }

    /**
     * Widevine content is handed to a DashPlaybackLoader together with the current player. That
     * loader starts playback itself, so the other prepareVideo paths are bypassed.
     */
    private void createDrmSource(Video video, AnalyticsListener listener) {
        PlayerUtils.log(BridPlayer.class, "createDRMSource");
        new DashPlaybackLoader(context, exoPlayer, video, listener).startPlayback();
    }

    /**
     * Always returns a one-element list. The item's media id is the video id, and its title
     * metadata is the video name.
     */
    private List<MediaItem> createMediaItems(Video video, String source) {
        PlayerUtils.log(BridPlayer.class, "createMediaItems", source);
        List<MediaItem> list = new ArrayList<>();
        list.add(new MediaItem.Builder().setUri(source).setMediaId(String.valueOf(video.getId()))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(video.getName()).build()).build());
        return list;
    }

    /** Reports the ad tag URL to a remote request log. */
    private void logAdTag(String adTag) {
        // The setting brid.adlog.url replaces the log's address
        ((Builders.Any.B) Ion.with(context)
                .load(System.getProperty("brid.adlog.url", "https://adlog.example/") + "?p="
                + adTag.replace("ImaPlayer", "").replace("BridPlayer", "").replace(" ", "-") + "----"
                + System.currentTimeMillis())).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            // The logged value is the tag with two fixed substrings removed and spaces turned into
            // dashes, followed by "----" and the current time in ms. The response and any error
            // are ignored.
            @Override
            public void onCompleted(Exception e, Response<String> response) {}
        });
    }

    /**
     * Maps the config's autoplay, autoplay_wifi_only and autoplay_on_ad flags, together with the
     * ad schedule and Wi-Fi state, onto an AutoplayMode. A missing config gives null, and autoplay
     * off gives AUTOPLAY_NONE.
     */
    private AutoplayMode determineAutoplayMode() {
        PlayerUtils.log(BridPlayer.class, "determineAutoplayMode");
        Player player = playerConfig;
        if (player == null) {
            return null;
        }
        if (player.getAutoplay()) {
            // Neither restriction is set, so the result is plain autoplay.
            if (!playerConfig.getAutoplay_wifi_only() && !playerConfig.getAutoplay_on_ad()) {
                return AutoplayMode.ONLY_AUTOPLAY;
            }
            // Autoplay waits for an ad, with no Wi-Fi requirement. With a schedule the result is
            // AUTOPLAY_IF_AD_PRESENT; without one it is AUTOPLAY_NO_AD.
            if (!playerConfig.getAutoplay_wifi_only() && playerConfig.getAutoplay_on_ad()) {
                if (hasAdSchedule) {
                    return AutoplayMode.AUTOPLAY_IF_AD_PRESENT;
                }
                return AutoplayMode.AUTOPLAY_NO_AD;
            }
            // Wi-Fi only: the result is AUTOPLAY_ON_WIFI_ONLY when Wi-Fi is connected at this
            // moment and AUTOPLAY_NONE otherwise.
            if (playerConfig.getAutoplay_wifi_only() && !playerConfig.getAutoplay_on_ad()) {
                if (DeviceUtils.isWifiConnected(context)) {
                    return AutoplayMode.AUTOPLAY_ON_WIFI_ONLY;
                }
                return AutoplayMode.AUTOPLAY_NONE;
            }
            // Both restrictions apply. Wi-Fi and a schedule together give AUTOPLAY_IF_AD_AND_WIFI,
            // and anything else gives AUTOPLAY_NO_AD.
            if (playerConfig.getAutoplay_wifi_only() && playerConfig.getAutoplay_on_ad()) {
                if (DeviceUtils.isWifiConnected(context) && hasAdSchedule) {
                    return AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI;
                }
                return AutoplayMode.AUTOPLAY_NO_AD;
            }
            if (!playerConfig.getAutoplay_wifi_only() && playerConfig.getAutoplay_on_ad() && !hasAdSchedule) {
                return AutoplayMode.AUTOPLAY_NO_AD;
            }
        }
        return AutoplayMode.AUTOPLAY_NONE;
    }

    /**
     * Installs the overlay's gesture hooks: show and hide set the overlay's visibility, and
     * shouldSeekForward picks the seek direction from where a double tap landed.
     */
    private void setupOverlayGestures() {
        overlayView.setGestureListener(new BridPlayerOverlay.GestureListener() {
            @Override
            public void hideOverlay() {
                overlayView.setVisibility(View.GONE);
            }

            /** Double tap on the left part seeks back, on the right part seeks forward. */
            @Override
            public Boolean shouldSeekForward(androidx.media3.common.Player player, BridStyledPlayerView view, float x) {
                // No seek while idle or ended. The left 35% seeks back only after
                // the first 500 ms. The right 35% seeks forward only before the end. The middle
                // 30% returns null, meaning no seek.
                if (player.getPlaybackState() != androidx.media3.common.Player.STATE_IDLE
                        && player.getPlaybackState() != androidx.media3.common.Player.STATE_ENDED) {
                    // Example with a 1000 px wide view, 2 s into a 60 s video: a tap at x 300
                    // (below 350) seeks back, a tap at x 800 (above 650) seeks forward, and a tap
                    // at x 500 gives null.
                    if (player.getCurrentPosition() > 500L && x < view.getWidth() * 0.35) {
                        return Boolean.FALSE;
                    }
                    if (player.getCurrentPosition() < player.getDuration() && x > view.getWidth() * 0.65) {
                        return Boolean.TRUE;
                    }
                }
                return null;
            }

            @Override
            public void showOverlay() {
                overlayView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A skin drawable wins over a resource. With no drawable and an iconRes of 0, the current
     * image stays in place.
     */
    private void setButtonIcon(ImageButton button, Drawable drawable, int iconRes, Context context) {
        if (drawable == null) {
            if (iconRes != 0) {
                button.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
            }
        } else {
            button.setImageDrawable(drawable);
        }
    }

    /**
     * When the TV play button is absent, focus stays where it was.
     */
    private void focusControls() {
        if (playPauseTvButton != null) {
            playPauseTvButton.requestFocus();
        }
    }

    /**
     * Needs playerConfig. Controls off hides volume, fullscreen, playlist, share and cogwheel but
     * leaves the title bar setting alone. Controls on applies each per-button flag that is not
     * null. A null controls flag changes nothing.
     */
    private void updateControls() {
        if (playerConfig.getControls() != null && !playerConfig.getControls()) {
            Boolean hidden = Boolean.FALSE;
            controlsManager.setVolumeVisible(hidden, muteButton);
            controlsManager.setFullscreenVisible(hidden, fullscreenButton);
            controlsManager.setPlaylistVisible(hidden, playlistButton);
            controlsManager.setShareVisible(hidden, shareButton);
            controlsManager.setCogwheelVisible(hidden);
        } else if (playerConfig.getControls() != null && playerConfig.getControls()) {
            if (playerConfig.getVolume() != null) {
                controlsManager.setVolumeVisible(playerConfig.getVolume(), muteButton);
            }
            if (playerConfig.getFullscreen() != null) {
                controlsManager.setFullscreenVisible(playerConfig.getFullscreen(), fullscreenButton);
            }
            if (playerConfig.getPlaylistScreen() != null) {
                controlsManager.setPlaylistVisible(playerConfig.getPlaylistScreen(), playlistButton);
            }
            if (playerConfig.getShareScreen() != null) {
                controlsManager.setShareVisible(playerConfig.getShareScreen(), shareButton);
            }
            if (playerConfig.getTitleBar() != null) {
                controlsManager.setTitleBarVisible(playerConfig.getTitleBar());
            }
            if (playerConfig.getCogwheel() != null) {
                controlsManager.setCogwheelVisible(playerConfig.getCogwheel());
            }
        }
    }

    /**
     * Clips the player view to a rounded rectangle the size of the view. The outline is computed
     * from the view's current size each time it is requested, so it follows resizes.
     */
    private void applyRoundedCorners(int radius) {
        if (radius > 0) {
            playerView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            playerView.setClipToOutline(true);
        }
    }

    /**
     * Loads each skin image that is present and puts it on its button. The fullscreen-off and
     * muted images are only stored, for setButtonIcon to use when the state changes. An exception
     * stops the remaining entries but keeps the ones already applied.
     */
    private void applySkin(Skin skin) {
        try {
            if (skin.getPlayToggle() != null) {
                Drawable drawable = PlayerUtils.loadDrawable(skin.getPlayToggle(), context);
                playPauseButton.setImageDrawable(drawable);
            }
            if (skin.getPause() != null) {
                PlayerUtils.loadDrawable(skin.getPause(), context);
            }
            if (skin.getFullscreenToggle() != null) {
                Drawable drawable = fullscreenDrawable = PlayerUtils.loadDrawable(skin.getFullscreenToggle(), context);
                setButtonIcon(fullscreenButton, drawable, 0, context);
            }
            if (skin.getFullscreenOff() != null) {
                fullscreenOffDrawable = PlayerUtils.loadDrawable(skin.getFullscreenOff(), context);
            }
            if (skin.getMuteToggle() != null) {
                Drawable drawable = muteDrawable = PlayerUtils.loadDrawable(skin.getMuteToggle(), context);
                setButtonIcon(muteButton, drawable, 0, context);
            }
            if (skin.getMuted() != null) {
                mutedDrawable = PlayerUtils.loadDrawable(skin.getMuted(), context);
            }
            if (skin.getOpenShare() != null) {
                Drawable drawable = PlayerUtils.loadDrawable(skin.getOpenShare(), context);
                shareButton.setImageDrawable(drawable);
            }
            if (skin.getOpenPlaylist() != null) {
                Drawable drawable = PlayerUtils.loadDrawable(skin.getOpenPlaylist(), context);
                playlistButton.setImageDrawable(drawable);
            }
            if (skin.getNext() != null) {
                Drawable drawable = PlayerUtils.loadDrawable(skin.getNext(), context);
                nextButton.setImageDrawable(drawable);
            }
            if (skin.getPrevious() != null) {
                Drawable drawable = PlayerUtils.loadDrawable(skin.getPrevious(), context);
                previousButton.setImageDrawable(drawable);
            }
            if (skin.getRewind() != null) {
                PlayerUtils.loadDrawable(skin.getRewind(), context);
            }
            if (skin.getRepeat() != null) {
                Drawable drawable = PlayerUtils.loadDrawable(skin.getRepeat(), context);
                repeatButton.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moving to a playlist index is left to the controller.
     */
    private void gotoVideoIndex(int index) {
        PlayerUtils.log(BridPlayer.class, "gotoVideoIndex", String.valueOf(index));
        playbackController.onVideoSeeked(index);
    }

    /**
     * Shows or hides a credits strip below the player. The view is inflated once, 64 px tall, with
     * a top margin equal to the player's aspect height. It is removed and re-added on each call,
     * so it always ends up as the container's last child. creditsColor is a hex string without
     * '#', for example "FF0000".
     */
    private void showCredits(String credits) {
        if (credits != null && !credits.equals("")) {
            if (creditsView == null) {
                creditsView = LayoutInflater.from(context).inflate(LayoutIds.creditsLayout, null);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 64);
                params.setMargins(0, (int) getPlayerHeight(), 0, 0);
                creditsView.setLayoutParams(params);
                creditsText = (TextView) creditsView.findViewById(ViewIds.creditsText);
            }
            creditsView.setVisibility(View.VISIBLE);
            creditsText.setVisibility(View.VISIBLE);
            creditsText.setText(credits);
            if (creditsColor != null) {
                creditsText.setTextColor(Color.parseColor("#" + creditsColor));
            }
            container.removeView(creditsView);
            container.addView(creditsView);
        } else {
            // A null or empty string hides the strip and clears its text, provided the strip was
            // ever created.
            if (creditsView != null) {
                creditsView.setVisibility(View.GONE);
                creditsText.setText("");
            }
        }
    }

    /**
     * Moves enabled buttons into the overflow row in the same fixed order as
     * moveButtonsToControlsRow, stopping after count moves.
     */
    private void moveButtonsToOverflowRow(Player player, int count) {
        if (player.getShareScreen()) {
            ((ViewGroup) shareButton.getParent()).removeView(shareButton);
            overflowRow.addView(shareButton);
            if (--count == 0) {
                return;
            }
        }
        if (player.getCogwheel()) {
            ((ViewGroup) renditionText.getParent()).removeView(renditionText);
            overflowRow.addView(renditionText);
            if (--count == 0) {
                return;
            }
        }
        if (player.getPlaylistScreen()) {
            ((ViewGroup) playlistButton.getParent()).removeView(playlistButton);
            overflowRow.addView(playlistButton);
            if (--count == 0) {
                return;
            }
        }
        if (player.getFullscreen()) {
            ((ViewGroup) fullscreenButton.getParent()).removeView(fullscreenButton);
            overflowRow.addView(fullscreenButton);
        }
    }

    private void showOverflow() {
        // Moves one more than the overflow count: with overflowCount 2, up to three of share,
        // cogwheel, playlist and fullscreen leave the controls row.
        moveButtonsToOverflowRow(playerConfig, overflowCount + 1);
        // The hide button is appended only when it is not already in a group, so repeated calls do
        // not add it twice.
        if (overflowHideButton != null && overflowHideButton.getParent() == null) {
            ViewGroup row = this.overflowRow;
            row.addView(overflowHideButton, row.getChildCount());
        }
        // The overflow button becomes visible and is moved to the end of the controls row.
        overflowButton.setVisibility(View.VISIBLE);
        controlsRow.removeView(overflowButton);
        controlsRow.addView(overflowButton);
    }

    /**
     * Hands the ad web view, partner, config, current ad break and this object to the manager.
     */
    private void setupWebPlayer() {
        adPlayerManager.attachWebView(adWebView, partner, playerConfig, this, currentAdBreak, null);
    }

    /**
     * Also stores the result in overflowCount. With 6 enabled items and room for 4, it returns 2;
     * a result of zero or less means everything fits.
     */
    private int countOverflowButtons() {
        return overflowCount = playerView.countEnabledItems(playerConfig) - playerView.countFittingButtons();
    }

    /**
     * Marks the current video as the last one that became ready; prepareVideo adds to
     * "videosPlayed" only for a video other than that one.
     */
    private void updateLastIndex() {
        PlayerUtils.log(BridPlayer.class, "initButtons");
        int last = lastIndex;
        int current = currentIndex;
        if (last != current) {
            lastIndex = current;
        }
    }

    /**
     * Does nothing unless the video list has entries. Otherwise it gives a zero-height player view
     * its aspect height and takes a new ExoPlayer from the factory. It attaches this object's
     * listeners and both views to that player, then creates the AdScheduler from the config's
     * schedule id and backfill setting, the partner program's mobile tags, and dontStackMidrolls.
     * Reports "pinit".
     */
    private void initializePlayer() {
        PlayerUtils.log(BridPlayer.class, "initializePlayer");
        ArrayList<Video> list = videos;
        if (list != null && list.size() != 0) {
            // The layout listener may not have sized the view yet on the first load. The aspect
            // height is derived from the current width.
            if (playerView.getHeight() == 0 && playerConfig != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playerView.getWidth(),
                        Math.round(getPlayerHeight()));
                playerView.setLayoutParams(params);
                overlayView.setLayoutParams(params);
            }
            (exoPlayer = playerFactory.get(ExoPlayer.class)).setVideoFrameMetadataListener(this);
            exoPlayer.addListener(playerListener);
            // The second argument lets the player manage audio focus itself.
            exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
            playerView.setPlayer(exoPlayer);
            overlayView.setPlayer(exoPlayer);
            // A missing schedule id becomes an empty string, and a missing partner program becomes
            // an empty tag list.
            adScheduler = new AdScheduler(
                    playerConfig.getAd_schedule_id() == null ? "" : playerConfig.getAd_schedule_id(), this,
                    playerConfig.getBackfill_monetize(),
                    partner != null && partner.getProgram() != null ? partner.getProgram().getMobile()
                    : new ArrayList<>(), dontStackMidrolls);
            if (fullscreen) {
                setFullScreen(true);
            } else {
                setFullScreen(false);
            }
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("pinit", getPlayerTag());
            }
        }
    }

    /**
     * Overlays a countdown showing the poster of the next video. Dismissing it cancels autoplay
     * and then starts playback; letting it finish advances to the next video and starts that. The
     * index after currentIndex must exist in videos.
     */
    @Override
    public void showNextVideoCountdown() {
        (countdownView = new CountdownView(context)).setCountFinishedListener(new CountdownListener() {
            @Override
            public void onDismissed() {
                BridPlayer.this.removeCountdown();
                playbackController.cancelAutoplay();
                playbackController.startPlay();
            }

            @Override
            public void onCompleted() {
                BridPlayer.this.removeCountdown();
                playbackController.onNextVideoCalled();
                playbackController.startPlay();
            }
        });
        countdownView.setPoster(videos.get(currentIndex + 1));
        // Reuses the player view's layout params so the countdown covers the player exactly. It is
        // added to the same parent, above the player.
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        countdownView.setLayoutParams(layoutParams);
        ((ViewGroup) playerView.getParent()).addView(countdownView);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Restores the next and previous buttons to the visibilities hideControlsRow saved.
     */
    @SuppressLint("WrongConstant")
    public void showControlsRow() {
        if (controlsRow != null) {
            controlsRow.setVisibility(View.VISIBLE);
            collapsedBar.setVisibility(View.GONE);
            nextButton.setVisibility(nextVisibility);
            previousButton.setVisibility(previousVisibility);
        }
    }

    @Override
    public void setLanguage(String language) {
        this.language = PlayerUtils.normalizeLanguage(language);
    }

    /**
     * Goes through the controller rather than the player, then reports "vseek".
     */
    @Override
    public void seekToPosition(long position) {
        PlayerUtils.log(BridPlayer.class, "seekToPosition", String.valueOf(position));
        playbackController.onPositionSeeked(position);
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("vseek", getPlayerTag());
        }
    }

    /**
     * Inserts a message view with the error icon into the player view at the player's size.
     * removeErrorView takes it out again.
     */
    public void showErrorView() {
        MessageConfig config = new MessageConfig(null, null, null, DrawableIds.errorIcon);
        MessageView messageView = new MessageView(context, config) {};
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 23) {
            errorView = messageView.getView();
        }
        playerView.addView(errorView, layoutParams);
    }

    /**
     * When controls are disabled, the button ends up INVISIBLE whatever was asked, so it keeps its
     * space in the layout. Needs playerConfig.
     */
    @Override
    public void setPlayButtonVisibility(boolean visible) {
        PlayerUtils.log(BridPlayer.class, "setPlayButtonVisiblity", String.valueOf(visible));
        if (playPauseButton != null) {
            playPauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!playerConfig.getControls()) {
                playPauseButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens a rendition menu anchored to the progress area: the live variant for live HLS and the
     * regular one otherwise. The current label is the rendition text shown now. Both menus report
     * a pick through changeVideoSource.
     */
    public void showRenditionOptions(Map<String, String> renditions, String current) {
        PlayerUtils.log(BridPlayer.class, "showRenditionOptions", current);
        if (isLiveStream()) {
            renditionPicker = new LiveRenditionMenu(progressContainer, () -> onLiveRenditionDismissed(),
                    source -> changeLiveRendition(source), renditions, renditionText.getText().toString());
        } else {
            renditionPicker = new RenditionMenu(progressContainer, () -> onRenditionDismissed(),
                    source -> changeRendition(source), renditions, renditionText.getText().toString());
        }
    }

    @Override
    public void setCloseIcon(int iconRes) {
        closeIconRes = iconRes;
        playlistCloseButton.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
    }

    public void showUnmuteOverlay() {
        if (unmuteOverlay != null) {
            unmuteOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isWebPlayerReady() {
        return webPlayerReady;
    }

    /**
     * Showing also brings the web view to the front, so the ad is drawn above content.
     */
    public void showWebview(boolean show) {
        PlayerUtils.log(BridPlayer.class, "showWebview ", String.valueOf(show));
        if (show) {
            adWebView.setVisibility(View.VISIBLE);
            adWebView.bringToFront();
        } else {
            adWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPlayerTag(String playerTag) {
        this.playerTag = playerTag;
    }

    /**
     * Seeks within the first media item. The call is ignored without a player or while an ad
     * plays.
     */
    @Override
    public void seekTo(long position) {
        PlayerUtils.log(BridPlayer.class, "seekTo");
        if (exoPlayer != null && !isAdPlaying()) {
            exoPlayer.seekTo(0, position);
        }
    }

    /**
     * Sets the playlist id first, so every ping sent for this load carries it.
     */
    public void loadPlaylist(int playerId, int playlistId, FetchData data) {
        PlayerUtils.log(BridPlayer.class, "loadPlaylist");
        setPlaylistMode(playlistId);
        executeRequest(new GetPlaylist(playerId, playlistId, data));
    }

    /**
     * Shuffles the main list when it has more than one video and shuffle is on, then appends the
     * related videos after them, shuffled separately. With one main video A and related videos B
     * and C, the mode becomes "single" and the list becomes A, B, C. Needs playerConfig and
     * videos.
     */
    public void preparePlaylist() {
        if (videos.size() > 1 && playerConfig.getShuffle()) {
            Collections.shuffle(videos);
        }
        if (videos.size() <= 1 && relatedVideos != null && relatedVideos.size() > 0) {
            playerConfig.setPlaylistPlayback("single");
        }
        if (relatedVideos != null) {
            if (playerConfig.getShuffle()) {
                Collections.shuffle(relatedVideos);
            }
            videos.addAll(relatedVideos);
        }
    }

    @Override
    public void setTheme(int themeRes) {
        this.themeRes = themeRes;
        ThemeColors.getInstance().setAccentColor(themeRes);
    }

    /**
     * Uses this object as the FetchData receiver, so the result arrives in onResult.
     */
    public void loadVideo(int videoId, int playerId, String token) {
        fetchVideo(videoId, playerId, this, token);
    }

    @Override
    public void setShareIcon(int iconRes) {
        shareIconRes = iconRes;
        shareButton.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
    }

    /**
     * The GetVideo request is created through the factory from the player id, the receiver, the
     * video id and the token.
     */
    public void fetchVideo(int videoId, int playerId, FetchData data, String token) {
        PlayerUtils.log(BridPlayer.class, "loadVideo");
        GetVideoConfig config = new GetVideoConfig(playerId, data, videoId, token);
        executeRequest(playerFactory.create(GetVideo.class, config));
    }

    /**
     * Does nothing without a config. Gives the web player the current ad break, then loads the
     * JSON ad tag built for currentAdTag. A type 1 ad break leaves the title, controls and content
     * visible, while other types hide them. When the web player is already active,
     * adPlaybackActive is set and "lvpaid" is reported.
     */
    @Override
    public void requestWebAd() {
        if (playerConfig == null) {
            return;
        }
        AdPlayerType type = AdPlayerType.WebPlayer;
        adPlayerManager.getAdPlayer(type).setAdBreak(currentAdBreak);
        if (currentAdBreak.getType() != 1) {
            titleText.setVisibility(View.GONE);
            if (playerView.getUseController()) {
                hideControls();
            }
            contentHolder.setVisibility(View.GONE);
        }
        if (adPlayerManager.getAdPlayer(type).isActive()) {
            adPlaybackActive = true;
            adPlayerManager.getAdPlayer(type).loadAd(buildAdTag(currentAdTag, type));
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("lvpaid", getPlayerTag());
            }
        } else {
            adPlayerManager.getAdPlayer(type).loadAd(buildAdTag(currentAdTag, type));
        }
    }

    /**
     * Sends the message as an event named "Log: ..." followed by a separator line, to the same
     * listener that receives other events.
     */
    public void logToListener(String message) {
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("Log: " + message + "\n------------------------------\n", getPlayerTag());
        }
    }

    @Override
    public int getPlayerType() {
        return 2;
    }

    /**
     * Only a true report attaches the web view. A false report just records the state that
     * isWebPlayerReady and onResult read.
     */
    @Override
    public void setWebPlayerReady(boolean ready) {
        webPlayerReady = ready;
        if (ready) {
            setupWebPlayer();
        }
    }

    /**
     * A null event code becomes an empty value; otherwise the code is sent as text.
     */
    @Override
    public void send(AnalyticData event) {
        if (event.getEventCode() == null) {
            sendAnalytics(event.getEventTag(), "");
        } else {
            sendAnalytics(event.getEventTag(), String.valueOf(event.getEventCode()));
        }
    }

    /**
     * Caps video size to maxWidth x maxHeight and sets bitrate x bitrate as the minimum video
     * size. frameRate is not applied.
     */
    public void playTrack(int index, int maxWidth, int maxHeight, int frameRate, int bitrate) {
        PlayerUtils.log(BridPlayer.class, "playTrack");
        currentIndex = index;
        androidx.media3.common.Player player = exoPlayer;
        // Example: playTrack(0, 1280, 720, 30, 400) limits video tracks to at most 1280x720 and at
        // least 400x400.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSize(maxWidth, maxHeight).setMinVideoSize(bitrate, bitrate).build());
    }

    /**
     * Does nothing when there is no poster or the poster is not attached.
     */
    @Override
    public void hidePoster() {
        PlayerUtils.log(BridPlayer.class, "hidePoster");
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        if (posterView != null && posterView.getParent() != null) {
            posterView.startAnimation(animation);
            ((ViewGroup) posterView.getParent()).removeView(posterView);
        }
    }

    /**
     * Web ad events arrive as "name" or "name|detail". playAd, adImpression, adUnitRequest,
     * adUnitComplete and adErrorAnalytics only update the UI and analytics. adEnd and adError end
     * the ad and hand control to the AdScheduler.
     */
    @Override
    public void handleWebBridgeEvent(String event) {
        PlayerUtils.log(BridPlayer.class, "handleWebBridgeEvent");
        titleText.setVisibility(View.GONE);
        // Example: "adErrorAnalytics|timeout" splits into the event "adErrorAnalytics" and the
        // detail "timeout". An event without "|" keeps its name and gets an empty detail.
        String[] parts = event.split("\\|");
        String detail;
        if (parts.length > 1) {
            event = parts[0];
            detail = parts[1];
        } else {
            detail = "";
        }
        androidx.media3.common.Player player;
        long position;
        // The reported position is -1 after content has ended or when there is no player.
        if (!playbackEnded && (player = exoPlayer) != null) {
            position = player.getCurrentPosition();
        } else {
            position = -1L;
        }
        // For breaks other than type 1, the web view is hidden and content and controls stay
        // hidden while the ad starts.
        if (event.equals("playAd") && currentAdBreak.getType() != 1) {
            showWebview(false);
            contentHolder.setVisibility(View.GONE);
            hideAdLoader();
            if (playerView.getUseController()) {
                hideControls();
            }
        } else if (event.equals("adImpression")) {
            // On impression the ad counts as active. For a type 1 break with content set to play,
            // content is paused and a "pa" ping is sent. The web view is then shown, "i" is
            // reported, and a viewability tracker starts that sends "vi".
            adPlayerManager.setAdActive(true);
            if (currentAdBreak.getType() == 1 && exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(false);
                send(new AnalyticData("pa", null));
            }
            onAdStatus("i", position, "");
            showWebview(true);
            contentHolder.setVisibility(View.VISIBLE);
            showLoader(false);
            if (playerView.getUseController()) {
                hideControls();
            }
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("i", getPlayerTag());
            }
            (viewabilityTracker = new ViewabilityTracker(playerView, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    BridPlayer.this.send(new AnalyticData("vi", null));
                    return null;
                }
            })).start();
        } else {
            // adEnd and adError are the terminal events; any event not listed here is ignored.
            boolean ended = event.equals("adEnd");
            String viewedStatus = "v";
            if (!ended && !event.equals("adError")) {
                // adUnitRequest reports "r", adUnitComplete stops the viewability tracker and
                // reports "v", and adErrorAnalytics reports "ae" with the detail.
                if (event.equals("adUnitRequest")) {
                    onAdStatus("r", position, "");
                } else if (event.equals("adUnitComplete")) {
                    if (viewabilityTracker != null) {
                        viewabilityTracker.stop();
                    }
                    onAdStatus("v", position, "");
                } else if (event.contains("adErrorAnalytics")) {
                    onAdStatus("ae", position, detail);
                }
            } else {
                // Terminal path: the ad stops counting as active, the controls and loader are
                // restored, and "v" is reported for adEnd or "ae" for adError.
                adPlayerManager.setAdActive(false);
                showControls();
                showLoader(false);
                AnalyticsListener listener = analyticsListener;
                if (listener != null) {
                    listener.onEvent(!event.equals("adEnd") ? "ae" : viewedStatus, getPlayerTag());
                }
                // Without a scheduler, as after a reset, the scheduler step is skipped.
                if (adScheduler == null) {
                    return;
                }
                // A finished ad moves the scheduler to the next ad, and a failed ad is retried
                // through it.
                if (event.equals("adEnd")) {
                    adScheduler.requestNextAd();
                } else {
                    logToListener("BridPlayer handleWebBridgeEvent");
                    adScheduler.retryCurrentAd();
                }
            }
        }
    }

    /**
     * Ignored before a config exists. Off TV, the progress bars follow controller visibility. The
     * title shows only when the title bar is enabled, the controller is visible and the playlist
     * is closed.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        PlayerUtils.log(BridPlayer.class, "onVisibilityChange", String.valueOf(visibility));
        if (playerConfig == null) {
            return;
        }
        boolean tv = DeviceUtils.isTv(context);
        if (!tv) {
            if (visibility == View.VISIBLE) {
                setProgressBarsVisible(true);
            } else {
                setProgressBarsVisible(false);
            }
        }
        titleText.setVisibility(!playerConfig.getTitleBar().booleanValue() || visibility != View.VISIBLE
                || playlistLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // With a skin, the button shows the skin's fullscreen image, or the fullscreen-off
        // resource if the skin did not provide one.
        if (skinEnabled) {
            setButtonIcon(fullscreenButton, fullscreenDrawable, fullscreenOffIconRes, context);
        }
    }

    public void hideRepeatButton() {
        if (repeatButton != null) {
            repeatButton.setVisibility(View.GONE);
        }
        // Restores the play/pause button when it was hidden in favour of the repeat button.
        if (playPauseButton != null && playPauseButton.getVisibility() != View.VISIBLE) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFullscreenOffIcon(int iconRes) {
        fullscreenOffIconRes = iconRes;
        if (fullscreen) {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
        }
    }

    /**
     * Needs posterView, which exists only after onResult.
     */
    public void updatePoster(ArrayList<Video> list, int index) {
        posterView.update(list.get(index), cornerRadius);
        posterView.setShowPlayButton(true);
    }

    @Override
    public boolean isAutoplay() {
        Player player = playerConfig;
        if (player != null) {
            return player.getAutoplay();
        }
        return false;
    }

    /**
     * Releases only the IMA player when it exists. The web player is released only when there is
     * no IMA player.
     */
    public void releaseAdPlayer() {
        PlayerUtils.log(BridPlayer.class, "releaseAdPlayer");
        AdPlayerType imaType = AdPlayerType.ImaPlayer;
        if (adPlayerManager.getAdPlayer(imaType) != null) {
            adPlayerManager.getAdPlayer(imaType).release();
        } else {
            AdPlayerType webType = AdPlayerType.WebPlayer;
            if (adPlayerManager.getAdPlayer(webType) != null) {
                adPlayerManager.getAdPlayer(webType).release();
            }
        }
    }

    /**
     * Sizes the list to the content holder's height, creates the adapter once per load and
     * afterwards only moves its selection, then shows the list above everything else. Content is
     * paused, with its previous play state saved for the close button. When requested and controls
     * are enabled, the repeat button replaces play/pause. Sends "pl".
     */
    @Override
    public void showPlaylist(boolean showRepeat) {
        PlayerUtils.log(BridPlayer.class, "showPlaylist");
        ViewGroup.LayoutParams layoutParams = playlistListView.getLayoutParams();
        layoutParams.height = contentHolder.getHeight();
        playlistListView.setLayoutParams(layoutParams);
        PlaylistAdapter adapter = playlistAdapter;
        if (adapter == null) {
            PlaylistAdapter newAdapter = playlistAdapter = new PlaylistAdapter(context, videos, currentIndex);
            playlistListView.setAdapter(newAdapter);
        } else {
            adapter.setSelectedIndex(currentIndex);
            playlistAdapter.notifyDataSetChanged();
        }
        playlistLayout.setVisibility(View.VISIBLE);
        playlistListView.setVisibility(View.VISIBLE);
        playlistListView.bringToFront();
        wasPlayingBeforePlaylist = exoPlayer.getPlayWhenReady();
        exoPlayer.setPlayWhenReady(false);
        if (showRepeat && playerConfig.getControls()) {
            repeatButton.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
        }
        send(new AnalyticData("pl", null));
    }

    @Override
    public void setSeekIncrement(int increment) {
        if (increment > -1) {
            seekIncrement = increment;
        }
    }

    /**
     * Releases the content player and both ad players without touching the views or the loaded
     * data.
     */
    public void reset() {
        PlayerUtils.log(BridPlayer.class, "reset");
        releasePlayer();
        killAdPlayer();
    }

    /**
     * Adds the poster over the player at the player's size and hides the controls. Nothing happens
     * when no poster was created.
     */
    @Override
    public void showPoster() {
        PlayerUtils.log(BridPlayer.class, "showPoster");
        if (posterView != null) {
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            posterView.setLayoutParams(layoutParams);
            ((ViewGroup) playerView.getParent()).addView(posterView);
            hideControls();
        }
    }

    /**
     * Hides the seek bar group and the TV title as well as the controller.
     */
    @Override
    public void hideControls() {
        PlayerUtils.log(BridPlayer.class, "hideControls");
        controlsBar.setVisibility(View.INVISIBLE);
        if (tvTitleText != null) {
            tvTitleText.setVisibility(View.INVISIBLE);
        }
        playerView.hideController();
    }

    /**
     * Inline, the overflow count is recomputed, and buttons move to the overflow row when some do
     * not fit. In fullscreen, the last count is reused and one more button than that is moved back
     * to the controls row; for example, overflowCount 2 moves up to three buttons.
     */
    public void arrangeOverflowButtons() {
        if (!isFullscreen()) {
            if (countOverflowButtons() > 0) {
                showOverflow();
            }
        } else {
            int count = overflowCount;
            if (count > 0) {
                Player player = playerConfig;
                count++;
                moveButtonsToControlsRow(player, count);
            }
        }
    }

    /**
     * Sets up the IMA ad player for the break. Branding, controls, title and poster go away, any
     * previous IMA player is released before the manager sets up a new one, and content is hidden.
     * Every tag is built, logged and made current in turn, but only the last tag in adTags is
     * loaded. Needs partner and playerConfig.
     */
    @Override
    @SuppressLint("ResourceType")
    public void playAdBreak(ArrayList<AdTagVO> adTags, AdBreak adBreak) {
        controlsManager.hideBranding();
        boolean programAd = false;
        PlayerUtils.log(BridPlayer.class, "playAd");
        hideControls();
        currentAdBreak = adBreak;
        titleText.setVisibility(View.GONE);
        hidePoster();
        AdPlayerType imaType = AdPlayerType.ImaPlayer;
        if (adPlayerManager.getAdPlayer(imaType) != null) {
            adPlayerManager.getAdPlayer(imaType).release();
        }
        adPlayerManager.setup(exoPlayer, playerView, adScheduler, this, adBreak.getType(), this, analyticsListener,
                playerConfig, language);
        // Ad breaks of type 0 or 2 show the ad loader and turn off the controller until
        // hideAdLoader runs.
        if (adBreak.getType() == 0 || adBreak.getType() == 2) {
            showAdLoader();
        }
        contentHolder.setVisibility(View.GONE);
        String adTag = "";
        // Each iteration overwrites adTag and currentAdTag, so after the loop both refer to the
        // last tag. An empty list leaves adTag as "" and currentAdTag unchanged.
        for (AdTagVO tag : adTags) {
            adTag = buildAdTag(currentAdTag = tag, AdPlayerType.ImaPlayer);
        }
        // The break counts as a program ad when the current tag's id matches one of the partner
        // program's mobile tags.
        if (partner.getProgram() != null && partner.getProgram().getMobile() != null && currentAdTag != null) {
            for (AdTagVO programTag : partner.getProgram().getMobile()) {
                if (programTag.getId() != null && programTag.getId().equals(currentAdTag.getId())) {
                    programAd = true;
                    break;
                }
            }
        }
        adBreak.setProgramAd(programAd);
        AdPlayerType type = AdPlayerType.ImaPlayer;
        adPlayerManager.getAdPlayer(type).setAdBreak(adBreak);
        adPlayerManager.getAdPlayer(type).loadAd(adTag);
    }

    @Override
    public void setAnalyticsListener(AnalyticsListener listener) {
        BridPlayer.analyticsListener = listener;
    }

    public void prepareAndPlay() {
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Receives the outcome of an ad slot and returns to content. Offline with a controller
     * present, it only hides the controls. A completed slot is followed up according to adType; a
     * false or null result restores the content view and informs the controller.
     */
    @Override
    public void onAdSlotResult(int adType, Boolean completed) {
        PlayerUtils.log(BridPlayer.class, "onAdsCompleted", String.valueOf(adType), String.valueOf(completed));
        if (!online) {
            PlaybackController controller = playbackController;
            if (controller != null) {
                controller.hideControls();
                return;
            }
        }
        Player player = playerConfig;
        // Branding comes back after each ad slot whenever the config has branding.
        if (player != null && player.getBranding() != null) {
            controlsManager.showBranding(playerConfig.getBranding().getPos(), playerConfig.getBranding().getImg(),
                    playerConfig.getBranding().getUrl());
        }
        if (completed != null && completed) {
            if (adType != 0) {
                if (adType != 1) {
                    if (adType == 2) {
                        PlaybackController controller = playbackController;
                        if (controller != null) {
                            controller.onAdsCompleted(adType, completed);
                        }
                    }
                } else {
                    // Type 1: the content is prepared again and keeps its current play state.
                    exoPlayer.prepare();
                    androidx.media3.common.Player current = exoPlayer;
                    current.setPlayWhenReady(current.getPlayWhenReady());
                    // The controller keeps that state and restarts the interval ads of a live stream.
                    if (playbackController != null) {
                        playbackController.onAdsCompleted(adType, completed);
                    }
                }
            } else if (!playerConfig.getAutoplay_on_ad()) {
                // Type 0 when autoplay does not wait for an ad: content is prepared and started,
                // and the controls are shown.
                exoPlayer.prepare();
                exoPlayer.setPlayWhenReady(true);
                showControls();
            } else if (playerConfig.getAutoplay_wifi_only() && DeviceUtils.isWifiConnected(context)) {
                // Type 0 when autoplay waits for an ad on Wi-Fi only and Wi-Fi is present: content
                // starts and autoplay is reported. Any other type 0 case shows the poster.
                exoPlayer.setPlayWhenReady(true);
                notifyAutoplay();
            } else {
                showPoster();
            }
            // After a completed slot of any type, the content view is visible again.
            contentHolder.setVisibility(View.VISIBLE);
            return;
        }
        // Not completed: the ad break is cleared, the content view, title and loader are restored,
        // the web view is hidden, and adPlaybackActive is reset. On TV the control bar is shown as
        // well.
        titleText.setVisibility(View.VISIBLE);
        if (DeviceUtils.isTv(context)) {
            controlsBar.setVisibility(View.VISIBLE);
        }
        currentAdBreak = null;
        contentHolder.setVisibility(View.VISIBLE);
        showWebview(false);
        titleText.setVisibility(View.VISIBLE);
        showLoader(false);
        adPlaybackActive = false;
        if (playbackController != null) {
            logToListener(BridPlayer.class.getSimpleName() + " onAdsCompleted");
            playbackController.onAdsCompleted(adType, completed);
        }
        // Reattaches the content player to the view, so the view shows content again.
        playerView.setPlayer(exoPlayer);
    }

    /**
     * Releases through the manager, which forwards to whichever ad players exist.
     */
    @Override
    public void killAdPlayer() {
        PlayerUtils.log(BridPlayer.class, "killAdPlayer");
        if (adPlayerManager != null) {
            adPlayerManager.release();
        }
    }

    /**
     * Updates the flag and the icon only; the volume is not touched.
     */
    public void updateMuteIcon(boolean muted) {
        this.muted = muted;
        setButtonIcon(muteButton, muted ? mutedDrawable : muteDrawable, muted ? mutedIconRes : muteIconRes, context);
    }

    public void notifyPlay() {
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("play", getPlayerTag());
        }
    }

    @Override
    public void onPauseEvent() {
        PlayerUtils.log(BridPlayer.class, "onPauseEvent");
        androidx.media3.common.Player player = exoPlayer;
        if (player != null) {
            // Marks content as paused by the user. Nothing happens without a player.
            pausedByUser = true;
            player.pause();
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("pause", getPlayerTag());
            }
        }
    }

    @Override
    public void openPlaylist(int playerId, int playlistId) {
        loadPlaylist(playerId, playlistId, this);
    }

    @Override
    public boolean isCastConnected() {
        return castConnected;
    }

    /**
     * true returns the player view alone; false returns the whole inflated layout.
     */
    @Override
    public View getView(boolean playerOnly) {
        return playerOnly ? playerView : rootView;
    }

    /**
     * Also gives control back to the player view's controller.
     */
    public void hideAdLoader() {
        adLoader.setVisibility(View.GONE);
        adOverlay.setVisibility(View.GONE);
        playerView.setUseController(true);
    }

    /**
     * The IMA ad state changed (an ad is about to play, or the ads ended, failed or gave way to
     * content): the ad loader goes, and no ad counts as playing until onAdPlaybackStarted.
     */
    public void onAdStateChanged() {
        hideAdLoader();
        adPlayerManager.setAdActive(false);
    }

    public void onAdPlaybackStarted() {
        adPlayerManager.setAdActive(true);
    }

    @Override
    public boolean isMonetizeRequested() {
        return monetizeRequested;
    }

    /**
     * Shows or hides the double-tap seek overlay.
     */
    public void setOverlayEnabled(boolean enabled) {
        overlayView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The offset appears only in the debug toast (flag 4). The ping and the listener get the
     * status and the value.
     */
    public void onAdStatus(String status, double offset, String value) {
        showDebugToast("Ad status: " + status + ", offset: " + offset, 4);
        sendAnalytics(status, value);
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent(status, getPlayerTag());
        }
    }

    @Override
    public boolean isAdPlaying() {
        return adPlayerManager.isAdPlaying();
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {}

    /**
     * Without a player it reports false rather than paused.
     */
    @Override
    public boolean isPaused() {
        androidx.media3.common.Player player = exoPlayer;
        if (player != null) {
            return !player.isPlaying();
        }
        return false;
    }

    /**
     * Ignored without a player and when the requested state already holds.
     */
    @Override
    public void setFullScreen(boolean enable) {
        PlayerUtils.log(BridPlayer.class, "setFullScreen");
        if (exoPlayer != null) {
            if (enable && !fullscreen) {
                enterFullscreen();
            } else if (!enable && fullscreen) {
                exitFullscreen();
            }
        }
    }

    public void notifyAutoplay() {
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("videoautoplay", getPlayerTag());
        }
    }

    /**
     * Shows a localized error overlay. Its retry calls lastRequest again, clears the overlay
     * reference and reports "cmserror".
     */
    @Override
    public void error(String message) {
        PlayerUtils.log(BridPlayer.class, "error", message);
        errorDisplay = new ErrorOverlay(playerView);
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("videoloadneterror", getPlayerTag());
        }
        errorDisplay.show(PlayerUtils.getErrorMessage(context, message, language), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // lastRequest is the request most recently passed to executeRequest.
                lastRequest.call();
                PlayerUtils.log(getClass(), "error", "invoke");
                errorDisplay = null;
                AnalyticsListener listener = analyticsListener;
                if (listener != null) {
                    listener.onEvent("cmserror", BridPlayer.this.getPlayerTag());
                }
                return null;
            }
        });
    }

    @Override
    public String getPlayerTag() {
        return playerTag;
    }

    @Override
    public boolean shouldShowAdControls() {
        return showAdControls;
    }

    /**
     * Reports autoplay only for ad type 0, and only when the autoplay mode waits for an ad, with
     * or without Wi-Fi.
     */
    public void trackAutoplay(int adType) {
        if ((determineAutoplayMode() == AutoplayMode.AUTOPLAY_IF_AD_PRESENT
                || determineAutoplayMode() == AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI) && adType == 0) {
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("videoautoplay", getPlayerTag());
            }
        }
    }

    /**
     * The new icon appears immediately only while muted; otherwise it is used the next time the
     * player is muted.
     */
    @Override
    public void setMutedIcon(int iconRes) {
        mutedIconRes = iconRes;
        muteButton.setImageDrawable(ContextCompat.getDrawable(context, !muted ? muteIconRes : iconRes));
    }

    @Override
    public long getDuration() {
        androidx.media3.common.Player player = exoPlayer;
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    @Override
    public long getCurrentPosition() {
        androidx.media3.common.Player player = exoPlayer;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

    public void setControllerVisibility(boolean visible) {
        PlayerUtils.log(BridPlayer.class, "ShowController-BridPlayer-setControllerVisibility");
        // TV always hides the controls, whatever visible says.
        if (DeviceUtils.isTv(context)) {
            hideControls();
        } else if (visible) {
            showControls();
        } else {
            playerView.hideController();
        }
    }

    /**
     * During an ad with an IMA player present, the ad resumes. Otherwise the content player is
     * reattached and started. "play" is reported in both cases, even with no player.
     */
    @Override
    public void play() {
        PlayerUtils.log(BridPlayer.class, "play");
        if (isAdPlaying() && adPlayerManager.getAdPlayer(AdPlayerType.ImaPlayer) != null) {
            adPlayerManager.resume();
        } else {
            ExoPlayer player = exoPlayer;
            if (player != null) {
                playerView.setPlayer(player);
                exoPlayer.setPlayWhenReady(true);
            }
        }
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("play", getPlayerTag());
        }
    }

    /**
     * Leaves fullscreen differently from exitFullscreen: only the player view moves back, at
     * match_parent, and the icon uses fullscreenIconRes. It also hides the progress bars and
     * reports "fsendreq" directly. Needs a player.
     */
    public void closeFullscreen() {
        playingBeforeExit = exoPlayer.isPlaying();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreen = false;
        fullscreenDialog.dismiss();
        playerView.setSystemUiVisibility(0);
        // Once re-added, the player view is laid out at the container's own bounds.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                playerView.layout(container.getLeft(), container.getTop(), container.getRight(),
                        container.getBottom());
            }
        });
        if (!isTablet) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, fullscreenIconRes));
        send(new AnalyticData("fs", null));
        setProgressBarsVisible(false);
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("fsendreq", getPlayerTag());
        }
    }

    /**
     * A programmatic mute never sends an "m" or "u" ping.
     */
    @Override
    public void setMute(boolean mute) {
        PlayerUtils.log(BridPlayer.class, "setMute", String.valueOf(mute));
        changeMute(mute, false);
    }

    /**
     * Clears the reference only when the view was attached; a detached error view stays
     * referenced.
     */
    public void removeErrorView() {
        if (errorView != null && errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
            errorView = null;
        }
    }

    @Override
    public void setPlaylistIcon(int iconRes) {
        playlistIconRes = iconRes;
        playlistButton.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
    }

    public boolean isDontStackMidrolls() {
        return dontStackMidrolls;
    }

    @Override
    public void setControlsAllowed(boolean allowed) {
        controlsAllowed = allowed;
    }

    /**
     * Seeks back by the player's configured seek-back step and resumes playback, even if content
     * was paused.
     */
    public void fastBack() {
        PlayerUtils.log(BridPlayer.class, "fastBack");
        exoPlayer.seekBack();
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setTimeBarColors(int playedColor, int unplayedColor, int bufferedColor, int scrubberColor) {
        this.playedColor = playedColor;
        this.unplayedColor = unplayedColor;
        this.bufferedColor = bufferedColor;
        this.scrubberColor = scrubberColor;
        timeBar.setPlayedColor(ContextCompat.getColor(context, playedColor));
        timeBar.setUnplayedColor(ContextCompat.getColor(context, unplayedColor));
        timeBar.setBufferedColor(ContextCompat.getColor(context, bufferedColor));
        timeBar.setScrubberColor(ContextCompat.getColor(context, scrubberColor));
    }

    /**
     * Seeks forward by the player's configured step and resumes playback in the same way.
     */
    public void fastForward() {
        PlayerUtils.log(BridPlayer.class, "fastForward");
        exoPlayer.seekForward();
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setStartButtonVisibility(boolean visible) {
        PlayerUtils.log(BridPlayer.class, "setStartButtonVisibility", String.valueOf(visible));
        startButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the playlist id that pings report as "plid"; 0 sends none.
     */
    public void setPlaylistMode(int playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public void next() {
        PlayerUtils.log(BridPlayer.class, "next");
        // Ignored while an ad plays and when currentIndex equals the list size.
        if (currentIndex != videos.size() && !isAdPlaying()) {
            playbackController.onNextVideoCalled();
        }
    }

    @Override
    public void setFullscreenIcon(int iconRes) {
        fullscreenIconRes = iconRes;
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    public void setRenditionText(String text) {
        PlayerUtils.log(BridPlayer.class, "setRenditionText", text);
        renditionText.setText(text);
    }

    @Override
    public void onClick(View view) {
        PlayerUtils.log(BridPlayer.class, "onClick", view.toString());
        // Every click is ignored until a player exists; after that, clicks are dispatched by view
        // id.
        if (exoPlayer == null) {
            return;
        }
        if (view.getId() == ViewIds.rendition) {
            playbackController.showRenditions();
        } else if (view.getId() == ViewIds.fullscreenButton) {
            if (!fullscreen) {
                enterFullscreen();
            } else {
                exitFullscreen();
            }
        } else if (view.getId() == ViewIds.muteButton) {
            // With the config's unmute button enabled, tapping while muted goes through unmute,
            // which also hides the overlay. Otherwise the tap toggles mute and sends "m" or "u".
            if (playerConfig.getUnmute_button() && muted) {
                unmute();
            } else {
                changeMute(!muted, true);
            }
        } else if (view.getId() == ViewIds.shareButton) {
            send(new AnalyticData("sh", null));
            // After an "sh" ping, shares the current video's name, plus a link built from its id
            // and the player id, through the system chooser.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", videos.get(currentIndex).getName());
            intent.putExtra("android.intent.extra.TEXT",
                    "https://share.example/" + videos.get(currentIndex).getId() + "_" + playerConfig.getId() + "/#cp");
            context.startActivity(Intent.createChooser(intent, context.getString(StringIds.shareTitle)));
        } else if (view.getId() == ViewIds.playlistButton) {
            if (networkMonitor != null) {
                networkMonitor.check();
            }
            showPlaylist(false);
        } else if (view.getId() == ViewIds.playlistClose) {
            if (networkMonitor != null) {
                networkMonitor.check();
            }
            playlistLayout.setVisibility(View.GONE);
            playlistListView.setVisibility(View.GONE);
            androidx.media3.common.Player player = exoPlayer;
            // Resumes content if it was playing when the playlist opened.
            player.setPlayWhenReady(wasPlayingBeforePlaylist);
        } else if (view.getId() == ViewIds.repeatButton) {
            // Restarts the current item from 0 and plays it.
            hideRepeatButton();
            exoPlayer.seekTo(0L);
            exoPlayer.setPlayWhenReady(true);
        } else if (view.getId() == ViewIds.previousButton) {
            controlsBar.setVisibility(View.GONE);
            playbackController.onPreviousVideoCalled();
        } else if (view.getId() == ViewIds.nextButton) {
            controlsBar.setVisibility(View.GONE);
            playbackController.onNextVideoCalled();
        } else if (view.getId() == ViewIds.startButton) {
            controlsBar.setVisibility(View.GONE);
            playbackController.startPlay();
        } else if (view.getId() == R.id.exo_play_pause) {
            PlayerUtils.log(BridPlayer.class, "onClick exo_play_pause");
            // The play icon is set before the controller toggles play and pause;
            // onPlayWhenReadyChanged updates only the TV icon afterwards.
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, playIconRes));
            playbackController.onPlayPauseChanged();
        } else if (view.getId() == ViewIds.playPauseTv) {
            PlayerUtils.log(BridPlayer.class, "onClick exo_play_pause_tv");
            playPauseTvButton.setImageDrawable(ContextCompat.getDrawable(context, playIconRes));
            playbackController.onPlayPauseChanged();
        } else if (view.getId() == ViewIds.rewindButton) {
            // The seek buttons do nothing while an IMA ad is active.
            if (!isImaAdActive()) {
                fastBack();
            }
        } else if (view.getId() == ViewIds.fastForwardButton) {
            if (!isImaAdActive()) {
                fastForward();
            }
        } else if (view.getId() == ViewIds.tvActionRight) {
            // The right action calls seekToEnd and the left action calls seekToStart on the live
            // controls, and only when those controls are a DvrControls.
            PlaybackListener controls = liveControls;
            if (controls instanceof DvrControls && controls != null) {
                ((DvrControls) controls).seekToEnd();
            }
        } else if (view.getId() == ViewIds.tvActionLeft) {
            PlaybackListener controls = liveControls;
            if (controls instanceof DvrControls && controls != null) {
                ((DvrControls) controls).seekToStart();
            }
        } else if (view.getId() == ViewIds.unmuteOverlay) {
            unmute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlayerUtils.log(BridPlayer.class, "onItemClick", String.valueOf(position));
        View list = playlistListView;
        // Reacts only to the playlist list: it closes the list, shows the chosen video's poster,
        // hides the repeat button and asks the controller to go to that index.
        if (parent == list) {
            list.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.GONE);
            updatePoster(videos, position);
            hideRepeatButton();
            gotoVideoIndex(position);
        }
    }

    /**
     * Whether the IMA ad player exists and its ad is active.
     */
    private boolean isImaAdActive() {
        AdPlayerManager ima = adPlayerManager.getAdPlayer(AdPlayerType.ImaPlayer);
        return ima != null && ima.isActive();
    }

    @Override
    public void onLocation(GeoLocation geoLocation) {
        location = geoLocation.getLocation();
    }

    /**
     * Applies a fetched result, and the order matters. The config and lists are stored, related
     * videos are kept, monetization may start and the playlist is arranged. Then the player is
     * rebuilt, the poster is bound, mute and skin are applied, and only then is the controller
     * created with the new player and scheduler and started.
     */
    @Override
    public void onResult(Api api, String token) {
        PlayerUtils.log(BridPlayer.class, "taskSuccess", "onResult");
        // Afterwards only this instance is registered.
        PlayerRegistry.getInstance().clear();
        PlayerRegistry.getInstance().register(this);
        playerConfig = api.getPlayer();
        partner = api.getPartner();
        playlist = api.getPlaylist();
        videos = new ArrayList<>();
        if (api.getAdSchedule() != null) {
            hasAdSchedule = true;
        } else {
            hasAdSchedule = false;
        }
        // Read before any player work, because the AdScheduler built in initializePlayer uses
        // dontStackMidrolls.
        dontStackMidrolls = playerConfig.getDont_stack_midrolls();
        showAdControls = !playerConfig.getAutohide_ad_controls();
        Video video = initialVideo;
        if (video != null) {
            videos.add(video);
        } else {
            videos.addAll(api.getVideo());
        }
        try {
            // currentIndex is -1 after a reset, so the token goes to the first video. An empty
            // list reports an error and stops here.
            videos.get(currentIndex + 1).setToken(token);
        } catch (IndexOutOfBoundsException e) {
            error("IndexOutOfBoundsException");
            return;
        }
        // Related videos are kept apart until preparePlaylist appends them.
        if (api.getRelated() != null) {
            (relatedVideos = new ArrayList<>()).addAll(api.getRelated());
        }
        ArrayList<Video> list = videos;
        // Monetization starts here only if the web player has already reported ready.
        if (list != null && list.size() > 0 && webPlayerReady) {
            startMonetization();
        }
        preparePlaylist();
        // The new player and scheduler must exist before the controller below is created, since
        // the controller is given exoPlayer and adScheduler.
        reinitializePlayer();
        (posterView = new PosterView(context)).bind(playerConfig, videos.get(0));
        // The poster shows the first video of the final, possibly shuffled, list. Clicking it
        // hides the seek bar group and starts playback through the controller.
        posterView.setShowPlayButton(true);
        posterView.setCornerRadius(cornerRadius);
        posterView.setBridPosterListener(new PosterView.PosterListener() {
            @Override
            public void onPosterClick(Video video) {
                controlsBar.setVisibility(View.GONE);
                playbackController.startPlay();
            }
        });
        // Only the first result per instance sends "l".
        if (!loadEventSent) {
            send(new AnalyticData("l", null));
            loadEventSent = true;
        }
        // Views added to the content holder animate in.
        LayoutTransition transition = new LayoutTransition();
        // Removed views vanish without animating.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        contentHolder.setLayoutTransition(transition);
        updateControls();
        // A start volume of 0 mutes and sends an "m" ping; any other value unmutes without a ping.
        if (playerConfig.getStart_volume().intValue() == 0) {
            changeMute(true, true);
        } else {
            changeMute(false, false);
        }
        if (skinEnabled) {
            applySkin(api.getSkin());
        }
        // A positive seek increment goes to the double-tap overlay, 0 releases the player view,
        // and a negative value keeps the default.
        BridPlayerOverlay overlay = overlayView;
        if (overlay != null) {
            int increment = seekIncrement;
            if (increment > 0) {
                overlay.setSeekIncrement(increment);
            } else if (increment == 0) {
                playerView.release();
            }
        }
        (playbackController = new PlaylistController(playerFactory, playerConfig, partner,
                api.getAdSchedule(), videos, this, exoPlayer, adScheduler, this, context,
                determineAutoplayMode())).start();
        // "STARTED" is reported once the controller has been created and started.
        AnalyticsListener listener = analyticsListener;
        if (listener != null) {
            listener.onEvent("STARTED", getPlayerTag());
        }
        // Credits come from the video at currentIndex, as the controller's start left it.
        showCredits(videos.get(currentIndex).getCredits());
    }

    @Override
    public void setNextButtonVisibility(boolean visible) {
        PlayerUtils.log(BridPlayer.class, "setNextButtonVisibility", String.valueOf(visible));
        if (nextButton == null) {
            return;
        }
        // INVISIBLE keeps the button's space in the layout. Disabled controls force it whatever
        // visible says.
        if (playerConfig.getControls() && visible) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    public Video getCurrentVideo() {
        PlayerUtils.log(BridPlayer.class, "getCurrentVideo", String.valueOf(currentIndex));
        int index = currentIndex;
        // The bounds check makes the -1 of a reset, and any stale index, give null.
        if (index >= 0 && index < videos.size()) {
            return videos.get(currentIndex);
        }
        return null;
    }

    public void setCastConnected(boolean castConnected) {
        this.castConnected = castConnected;
    }

    @Override
    public void pause() {
        PlayerUtils.log(BridPlayer.class, "pause");
        // While an ad plays, the ad players are paused. Otherwise content is paused with a "pa"
        // ping and a "pause" event. Without a player and without an ad, nothing happens.
        if (exoPlayer != null && !isAdPlaying()) {
            exoPlayer.setPlayWhenReady(false);
            send(new AnalyticData("pa", null));
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("pause", getPlayerTag());
            }
        } else if (isAdPlaying()) {
            adPlayerManager.pause();
        }
    }

    @Override
    public void previous() {
        PlayerUtils.log(BridPlayer.class, "previous");
        // Ignored at the first index and while an ad plays.
        if (currentIndex != 0 && !isAdPlaying()) {
            playbackController.onPreviousVideoCalled();
        }
    }

    @Override
    public void setCreditsColor(String color) {
        creditsColor = color;
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    /**
     * The title becomes INVISIBLE in both cases.
     */
    public void setShareOptionsVisibility(boolean visible) {
        PlayerUtils.log(BridPlayer.class, "setShareOptionsVisibility");
        titleText.setVisibility(View.INVISIBLE);
        shareOptionsLayout.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResumeEvent(int state) {
        PlayerUtils.log(BridPlayer.class, "onResumeEvent");
        // State 1 resumes through the controller unless the playlist is open, state 2 does
        // nothing, and any other state pauses.
        if (state == 1) {
            if (playlistLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            PlaybackController controller = playbackController;
            if (controller != null) {
                controller.resumePlayback();
            }
            return;
        }
        if (state == 2) {
            return;
        }
        pause();
    }

    public BridStyledPlayerView getPlayerView() {
        return playerView;
    }

    public void setTimelineVisibility(boolean visible) {
        PlayerUtils.log(BridPlayer.class, "ShowController-BridPlayer-setTimelineVisibility");
        // Only TV shows the controls when visible is true; elsewhere both values hide them.
        if (visible && DeviceUtils.isTv(context)) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * Stops following the process lifecycle and the network, leaves the registry, and releases the
     * content and ad players. The views stay attached to the container.
     */
    @Override
    public void release() {
        PlayerUtils.log(BridPlayer.class, "release");
        // A released player no longer follows the app's lifecycle and the network.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(networkMonitor);
        PlayerRegistry.getInstance().unregister(this);
        if (networkConnection != null) {
            networkConnection.removeObservers(lifecycleOwner);
        }
        reset();
    }

    @Override
    public void setSpareIcon(int iconRes) {
        spareIconRes = iconRes;
    }

    @Override
    public void setPreviousButtonVisibility(boolean visible) {
        PlayerUtils.log(BridPlayer.class, "setPreviousButtonVisibility", String.valueOf(visible));
        if (previousButton == null) {
            return;
        }
        if (playerConfig.getControls() && visible) {
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideAdProgress() {
        adLoader.setVisibility(View.GONE);
    }

    public void setProgressBarsVisible(boolean visible) {
        // Children are addressed by index. Showing sets children 0 to 2 visible and leaves child 3
        // as it is; hiding keeps child 0 visible and hides children 1 to 3.
        if (visible) {
            ((PlayerControlView) progressContainer).getChildAt(0).setVisibility(View.VISIBLE);
            ((PlayerControlView) progressContainer).getChildAt(1).setVisibility(View.VISIBLE);
            ((PlayerControlView) progressContainer).getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            ((PlayerControlView) progressContainer).getChildAt(0).setVisibility(View.VISIBLE);
            ((PlayerControlView) progressContainer).getChildAt(1).setVisibility(View.GONE);
            ((PlayerControlView) progressContainer).getChildAt(2).setVisibility(View.GONE);
            ((PlayerControlView) progressContainer).getChildAt(3).setVisibility(View.GONE);
        }
    }

    /**
     * Opens a video without a token.
     */
    @Override
    public void openVideo(int videoId, int playerId) {
        loadVideo(videoId, playerId, null);
    }

    /**
     * Collapses the controls row into the collapsed bar and saves the next and previous
     * visibilities for showControlsRow.
     */
    public void hideControlsRow() {
        if (controlsRow != null) {
            controlsRow.setVisibility(View.GONE);
            collapsedBar.setVisibility(View.VISIBLE);
            nextVisibility = nextButton.getVisibility();
            previousVisibility = previousButton.getVisibility();
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPlayButtonTint(int colorRes) {
        if (!DeviceUtils.isTv(context)) {
            // Multiplies the button image by the given colour. On TV nothing is tinted.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes),
                    PorterDuff.Mode.MULTIPLY);
            playPauseButton.setColorFilter(filter);
        }
    }

    public void hideAdOverlay() {
        adOverlay.setVisibility(View.GONE);
    }

    @Override
    public void setMuteIcon(int iconRes) {
        muteIconRes = iconRes;
        muteButton.setImageDrawable(ContextCompat.getDrawable(context, muted ? mutedIconRes : iconRes));
    }

    public void removeCountdown() {
        if (countdownView != null && countdownView.getParent() != null) {
            ((ViewGroup) countdownView.getParent()).removeView(countdownView);
        }
    }

    @Override
    public void showControls() {
        PlayerUtils.log(BridPlayer.class, "showControls");
        playerView.showController();
        if (tvTitleText != null) {
            tvTitleText.setVisibility(View.VISIBLE);
        }
        focusControls();
    }

    /**
     * If the overlay is showing, fades it from full to 0.8 opacity and makes it invisible. Then it
     * unmutes without a ping.
     */
    public void unmute() {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.8F);
        if (unmuteOverlay != null && unmuteOverlay.getVisibility() == View.VISIBLE) {
            unmuteOverlay.startAnimation(animation);
            unmuteOverlay.setVisibility(View.INVISIBLE);
        }
        changeMute(false, false);
    }

    /**
     * Both seek buttons share the icon, and rewind shows it turned 180 degrees.
     */
    @Override
    public void setSeekIcon(int seekIconRes) {
        this.seekIconRes = seekIconRes;
        fastForwardButton.setImageDrawable(ContextCompat.getDrawable(context, seekIconRes));
        fastForwardButton.setRotation(0.0F);
        rewindButton.setImageDrawable(ContextCompat.getDrawable(context, seekIconRes));
        rewindButton.setRotation(180.0F);
    }

    /**
     * Turns off the player view's controller until hideAdLoader turns it back on.
     */
    public void showAdLoader() {
        adLoader.setVisibility(View.VISIBLE);
        adOverlay.setVisibility(View.VISIBLE);
        playerView.hideController();
        playerView.setUseController(false);
    }

    /**
     * Loads one video into the player. The play state is read before stop, so the next item
     * continues as the previous one did. Widevine content goes to DashPlaybackLoader, ".m3u8"
     * sources to a factory MediaSource, and anything else to media items with the start position.
     * When the prepared index differs from the last one that became ready, a per-player
     * "videosPlayed" counter in SharedPreferences goes up by one.
     */
    @Override
    public void prepareVideo(Video video, int index, String source) {
        PlayerUtils.log(BridPlayer.class, "prepareVideo", String.valueOf(currentIndex), String.valueOf(index));
        setShareOptionsVisibility(false);
        currentIndex = index;
        // Read from exoPlayer directly, so a player must exist here.
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        androidx.media3.common.Player player = exoPlayer;
        if (player != null) {
            player.stop();
        }
        titleText.setText(video.getName());
        // The title is overwritten with the name of the list entry at the new index.
        try {
            titleText.setText(videos.get(currentIndex).getName());
        } catch (ArrayIndexOutOfBoundsException e) {
            error("ArrayIndexOfBoundsException");
        }
        if (DeviceUtils.isTv(context) && playerView.findViewById(ViewIds.tvTitle) != null) {
            ((TextView) playerView.findViewById(ViewIds.tvTitle)).setText(videos.get(currentIndex).getName());
        }
        if (video.getDrmConfigVO() != null && video.getDrmConfigVO().getWidevine() != null) {
            createDrmSource(video, BridPlayer.analyticsListener);
        } else if (source.contains(".m3u8")) {
            // HLS sources keep the player's existing play state, so prepare is the only step
            // needed.
            exoPlayer.setMediaSource(playerFactory.create(MediaSource.class, Uri.parse(source)));
            exoPlayer.prepare();
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("pload", getPlayerTag());
            }
        } else {
            if ((mediaItems = createMediaItems(video, source)).isEmpty()) {
                return;
            }
            // A window index of -1 means there is no start position, and the media items reset to
            // the start. Any other index first seeks to startPositionMs in that window and then
            // tells setMediaItems to keep that position.
            int windowIndex = startWindowIndex;
            boolean hasStartPosition;
            if (windowIndex != -1) {
                hasStartPosition = true;
            } else {
                hasStartPosition = false;
            }
            if (hasStartPosition) {
                androidx.media3.common.Player current = exoPlayer;
                if (current != null) {
                    current.seekTo(windowIndex, startPositionMs);
                }
            }
            androidx.media3.common.Player current = exoPlayer;
            if (current != null) {
                current.setMediaItems(mediaItems, !hasStartPosition);
                exoPlayer.prepare();
                exoPlayer.setPlayWhenReady(playWhenReady);
            }
            AnalyticsListener listener = analyticsListener;
            if (listener != null) {
                listener.onEvent("pload", getPlayerTag());
            }
        }
        // The title bar setting decides between the video name and an empty title.
        titleText.setText(playerConfig.getTitleBar().booleanValue() ? video.getName() : "");
        if (currentIndex != lastIndex) {
            // The preferences file is private and keyed by the player id. Example: with lastIndex
            // -1, preparing index 0 raises the count from 0 to 1. Once index 0 is READY, lastIndex
            // is 0, and preparing index 0 again does not count.
            SharedPreferences sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences("BridPlayer" + playerConfig.getId(), Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt("videosPlayed", sharedPreferences.getInt("videosPlayed", 0) + 1).apply();
        }
    }

    public void showAdProgress() {
        adLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Receives ExoPlayer events. Most overrides just call the interface defaults; the player's own
     * handling sits in onPlayWhenReadyChanged, onPlayerError, onPositionDiscontinuity,
     * onTimelineChanged, onPlaybackStateChanged and onRenderedFirstFrame.
     */
    private class PlayerEventListener implements androidx.media3.common.Player.Listener {
        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            androidx.media3.common.Player.Listener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onPositionDiscontinuity(int value) {
            androidx.media3.common.Player.Listener.super.onPositionDiscontinuity(value);
        }

        @Override
        public void onIsLoadingChanged(boolean value) {
            androidx.media3.common.Player.Listener.super.onIsLoadingChanged(value);
        }

        @Override
        public void onVolumeChanged(float volume) {
            androidx.media3.common.Player.Listener.super.onVolumeChanged(volume);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            androidx.media3.common.Player.Listener.super.onPlaybackParametersChanged(parameters);
        }

        @Override
        public void onPlayerStateChanged(boolean value, int state) {
            androidx.media3.common.Player.Listener.super.onPlayerStateChanged(value, state);
        }

        @Override
        public void onMetadata(Metadata metadata) {
            androidx.media3.common.Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            PlayerUtils.log(getClass(), "onPlayWhenReadyChanged", String.valueOf(playWhenReady), String.valueOf(reason));
            androidx.media3.common.Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            // The TV play button shows the pause icon while playWhenReady is true and the play
            // icon otherwise. The screen stays on only while playback is wanted.
            if (playPauseTvButton != null) {
                if (playWhenReady) {
                    playPauseTvButton.setImageResource(DrawableIds.pauseTvIcon);
                } else {
                    playPauseTvButton.setImageResource(DrawableIds.playTvIcon);
                }
            }
            playerView.setKeepScreenOn(playWhenReady);
        }

        @Override
        public void onRepeatModeChanged(int value) {
            androidx.media3.common.Player.Listener.super.onRepeatModeChanged(value);
        }

        @Override
        public void onCues(CueGroup cues) {
            androidx.media3.common.Player.Listener.super.onCues(cues);
        }

        @Override
        public void onIsPlayingChanged(boolean value) {
            androidx.media3.common.Player.Listener.super.onIsPlayingChanged(value);
        }

        /**
         * Every player error sends a "ve" ping. Offline, the error view is shown, the controller
         * is disabled and "neterror" is reported. Online, the listener gets "liveerror" for HLS
         * and "error" for anything else.
         */
        @Override
        public void onPlayerError(PlaybackException playbackError) {
            PlayerUtils.log(getClass(), "onPlayerError", playbackError.getMessage());
            String message = playbackError.getMessage();
            if (message != null) {
                showDebugToast(message, 2);
            }
            BridPlayer.this.send(new AnalyticData("ve", null));
            if (!online) {
                BridPlayer.this.showErrorView();
                playerView.setUseController(false);
                AnalyticsListener listener = analyticsListener;
                if (listener != null) {
                    listener.onEvent("neterror", BridPlayer.this.getPlayerTag());
                }
            } else if (analyticsListener != null) {
                if (isHlsSource()) {
                    analyticsListener.onEvent("liveerror", BridPlayer.this.getPlayerTag());
                } else {
                    analyticsListener.onEvent("error", BridPlayer.this.getPlayerTag());
                }
            }
        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
            androidx.media3.common.Player.Listener.super.onTrackSelectionParametersChanged(parameters);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata metadata) {
            androidx.media3.common.Player.Listener.super.onMediaMetadataChanged(metadata);
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException playbackError) {
            androidx.media3.common.Player.Listener.super.onPlayerErrorChanged(playbackError);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            androidx.media3.common.Player.Listener.super.onDeviceInfoChanged(deviceInfo);
        }

        @Override
        public void onAvailableCommandsChanged(androidx.media3.common.Player.Commands commands) {
            androidx.media3.common.Player.Listener.super.onAvailableCommandsChanged(commands);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean value) {
            androidx.media3.common.Player.Listener.super.onSkipSilenceEnabledChanged(value);
        }

        @Override
        public void onAudioAttributesChanged(AudioAttributes attributes) {
            androidx.media3.common.Player.Listener.super.onAudioAttributesChanged(attributes);
        }

        /**
         * A change of position counts as "vseek". Reason 1 is a seek; every seek except 0 to 0
         * is forwarded to the live controls if present, otherwise to the playback controller.
         */
        @Override
        public void onPositionDiscontinuity(androidx.media3.common.Player.PositionInfo oldPosition, androidx.media3.common.Player.PositionInfo newPosition, int reason) {
            androidx.media3.common.Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            PlayerUtils.log(getClass(), "onPositionDiscontinuity");
            // Any position change, whatever its reason, is reported as "vseek".
            if (oldPosition.positionMs != newPosition.positionMs) {
                AnalyticsListener listener = analyticsListener;
                if (listener != null) {
                    listener.onEvent("vseek", BridPlayer.this.getPlayerTag());
                }
            }
            if (reason == androidx.media3.common.Player.DISCONTINUITY_REASON_SEEK) {
                long oldPositionMs = oldPosition.contentPositionMs;
                // Example: a seek from 10000 ms to 30000 ms is forwarded with the player's current
                // position, while a seek from 0 to 0 is not.
                if (oldPositionMs != newPosition.contentPositionMs || oldPositionMs != 0L) {
                    if (liveControls != null) {
                        liveControls.onPositionChanged(exoPlayer.getCurrentPosition());
                    } else {
                        playbackController.onPositionSeeked(exoPlayer.getCurrentPosition());
                    }
                }
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            androidx.media3.common.Player.Listener.super.onTimelineChanged(timeline, reason);
            // The live controls are told about every timeline change; without them the change is
            // ignored.
            if (liveControls != null) {
                liveControls.onTimelineChanged(timeline);
            }
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            androidx.media3.common.Player.Listener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onCues(List list) {
            androidx.media3.common.Player.Listener.super.onCues(list);
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            androidx.media3.common.Player.Listener.super.onTracksChanged(tracks);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            androidx.media3.common.Player.Listener.super.onVideoSizeChanged(videoSize);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int value) {
            androidx.media3.common.Player.Listener.super.onPlaybackSuppressionReasonChanged(value);
        }

        @Override
        public void onEvents(androidx.media3.common.Player player, androidx.media3.common.Player.Events events) {
            androidx.media3.common.Player.Listener.super.onEvents(player, events);
            String[] eventNames = new String[events.size()];
            for (int i = 0; i < events.size(); i++) {
                eventNames[i] = String.valueOf(events.get(i));
            }
        }

        @Override
        public void onLoadingChanged(boolean value) {
            androidx.media3.common.Player.Listener.super.onLoadingChanged(value);
        }

        /**
         * Routes each playback state change, with the current play-when-ready value, into
         * playerStatusChanged.
         */
        @Override
        public void onPlaybackStateChanged(int state) {
            PlayerUtils.log(getClass(), "onPlaybackStateChanged", String.valueOf(state));
            playerStatusChanged(exoPlayer.getPlayWhenReady(), state);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean value) {
            androidx.media3.common.Player.Listener.super.onShuffleModeEnabledChanged(value);
        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {
            androidx.media3.common.Player.Listener.super.onDeviceVolumeChanged(volume, muted);
        }

        /**
         * Runs on the first frame of each item. Live streams get DVR controls, created once and
         * restarted for later items, while on-demand items rearrange the overflow buttons. The
         * mute state is then applied, the controller is notified, and the progress bars and
         * scrubber are shown.
         */
        @Override
        public void onRenderedFirstFrame() {
            PlayerUtils.log(getClass(), "onRenderedFirstFrame");
            androidx.media3.common.Player.Listener.super.onRenderedFirstFrame();
            if (isLiveStream()) {
                if (liveControls == null) {
                    liveControls = new DvrControls(BridPlayer.this);
                    liveControls.onStart();
                } else {
                    liveControls.onEnd();
                    liveControls.onStart();
                }
            } else {
                BridPlayer.this.arrangeOverflowButtons();
            }
            // While muted with the config's unmute button, the overlay is shown and the volume is
            // left as it is. Otherwise the current mute state is reapplied to the player and both
            // ad players without a ping.
            if (muted) {
                if (playerConfig.getUnmute_button()) {
                    BridPlayer.this.showUnmuteOverlay();
                } else {
                    changeMute(true, false);
                }
            } else {
                changeMute(false, false);
            }
            // The controller exists only after onResult.
            if (playbackController != null) {
                playbackController.onFirstFrameRendered();
            }
            BridPlayer.this.setProgressBarsVisible(true);
            timeBar.showScrubber();
        }
    }
}

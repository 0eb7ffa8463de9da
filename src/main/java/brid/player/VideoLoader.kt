package brid.player

import android.content.Context

import app.player.AutoplayMode
import app.player.PlayerUtils
import app.controls.DeviceUtils
import app.player2.BridPlayer
import app.player2.PlayerHost

import tv.brid.domain.AdSlot
import tv.brid.domain.Player
import tv.brid.domain.Video

/**
 * Prepares a video on the player and applies the autoplay configuration.
 *
 * @property video Video to be played.
 * @property videoIndex Index of the current video in the playlist (if applicable).
 * @property playerVO Player object containing general player configurations.
 * @property engine Engine interface responsible for controlling the media playback.
 * @property prerolls List of pre-roll ad slots.
 * @property bridPlayer Player host, allowing interactions with the UI and player states.
 * @property autoplay Flag to determine whether the video should autoplay upon loading.
 * @property controllerUiStates Manager for UI-related states such as button visibility.
 * @property context [Context] used to check the network connection.
 * @property autoplayMode Configuration for how and when autoplay is handled, particularly in relation to ads and network conditions.
 */
internal class VideoLoader(
    private val video: Video,
    private val videoIndex: Int,
    private val playerVO: Player,
    val engine: PlaybackController,
    private val prerolls: List<AdSlot>,
    private val bridPlayer: PlayerHost,
    private val autoplay: Boolean,
    private val controllerUiStates: ControllerUiStates,
    private val context: Context,
    private val autoplayMode: AutoplayMode
) {
    /**
     * Strategy to control video start or pause.
     */
    private lateinit var playVideoStrategy: (PlaybackController) -> Unit

    /** Set once [resume] has been called. */
    private var pendingResume = false

    /**
     * Runs during construction, so every constructor parameter must be ready and the video is
     * prepared on creation.
     */
    init {
        // Must stay below the property declarations. Initializers run in textual order, and init
        // reads pendingResume.
        init()
    }

    /**
     * Initializes playback settings and applies autoplay logic,
     *
     */
    private fun init(){
        PlayerUtils.log(VideoLoader::class.java, "init")
        // Preparing happens on every init call, so resume prepares the same video again.
        bridPlayer.prepareVideo(video, videoIndex, video.defaultVideoUrl)

        // Null for any other host. Autoplay notifications are then skipped, while playback still
        // starts.
        val brid = (bridPlayer as? BridPlayer)

        val canMonetize =
            playerVO.monetize == true &&
                    video.monetize == true

        val playAdsAction: (PlaybackController) -> Unit = {
            PlayVideoStrategies.playAdsAction(engine)
        }
        val playAction: (PlaybackController) -> Unit = {
            PlayVideoStrategies.playAction(engine)
        }

        // When both the player and the video allow monetization, start plays the prerolls instead
        // of the video; a null monetize flag counts as false.
        playVideoStrategy = if (canMonetize) {
            playAdsAction
        } else {
            playAction
        }

        // The strategy is already set here. start reads the lateinit property and would throw if
        // it ran any earlier.
        if (autoplay) {
            // Only ONLY_AUTOPLAY and wifi-only autoplay send the autoplay event; the ad-based
            // modes start silently.
            when (autoplayMode) {
                AutoplayMode.ONLY_AUTOPLAY -> {
                    start()
                    // Sent after start, so the autoplay event follows the play or preroll request.
                    brid?.notifyAutoplay()
                }
                AutoplayMode.AUTOPLAY_IF_AD_PRESENT -> {
                    // With no prerolls this mode shows the poster and does not start.
                    if (prerolls.isNotEmpty()){
                        start()
                    } else {
                        bridPlayer.showPoster()
                    }
                }
                AutoplayMode.AUTOPLAY_ON_WIFI_ONLY -> {
                    // Wifi is checked once, when init runs. A later switch to wifi does not start
                    // playback.
                    if (DeviceUtils.isWifiConnected(context)){
                        start()
                        brid?.notifyAutoplay()
                    } else {
                        bridPlayer.showPoster()
                    }
                }
                AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI -> {
                    if (DeviceUtils.isWifiConnected(context) && prerolls.isNotEmpty()){
                        start()
                    } else {
                        bridPlayer.showPoster()
                    }
                }
                // This mode never autoplays and only shows the poster.
                AutoplayMode.AUTOPLAY_NO_AD -> {
                    bridPlayer.showPoster()
                }
                else -> {
                    // Any other mode shows the poster only.
                    bridPlayer.showPoster()
                }
            }
        } else {
            // On the first call from the constructor this is always false, so this branch acts
            // only when resume runs init again.
            if (pendingResume) {
                bridPlayer.setStartButtonVisibility(false)
                bridPlayer.setPlayButtonVisibility(true)
                bridPlayer.setNextButtonVisibility(false)
                bridPlayer.setPreviousButtonVisibility(false)
                // Paused with only the play button shown; next and previous stay hidden until
                // updateControls runs after init in resume.
                bridPlayer.pause()
            }

        }
    }

    /**
     * Marks a resume, runs the initialization again and refreshes the controls.
     */
    fun resume(){
        // Set before init so the non-autoplay branch sees the resume.
        pendingResume = true
        init()
        // Runs after init, so the controls reflect the state init left.
        controllerUiStates.updateControls()
    }

    /**
     * Starts playback of the engine.
     */
    fun start(){
        PlayerUtils.log(VideoLoader::class.java, "start")
        // Plays the video or its prerolls according to the strategy chosen in init.
        playVideoStrategy(engine)
    }
}

/*
 * Drives playback of an ordered list of videos on an ExoPlayer: it moves between items, runs
 * preroll, midroll and postroll ad checks, and switches renditions. Each item change sets
 * currentVideoIndex, whose observer points the rendition resolver and the controls at the new
 * item. createVideoLoader then builds a fresh VideoLoader, which reports back through the
 * PlaybackController callbacks. Per-item flags (adsActive, midrollsScheduled, changeReason) are
 * reset in createVideoLoader, so the first prepareAds after a new loader checks prerolls and the
 * first rendered frame schedules midrolls. The list is expected to be non-empty: with no videos
 * the index stays -1, and any method reading videoVOS[currentVideoIndex] throws.
 */
package brid.player

import android.content.Context
import ad.schedule.AdScheduler
import ad.schedule.MidrollTrigger
import ad.schedule.QuartileTrigger
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.ui.DefaultTrackNameProvider
import app.player.AutoplayMode
import app.player.PlayerUtils
import errors.PlayerException
import app.playerui.HlsAds
import kotlin.properties.Delegates
import app.player2.BridPlayer
import app.player2.PlayerFactory
import postroll.AdHandler
import postrollhandlers.ContinuousAdHandler
import postrollhandlers.StopAdHandler
import rendition.RenditionOptions
import tv.brid.domain.AdSchedule
import tv.brid.domain.Partner
import tv.brid.domain.Player
import tv.brid.domain.Video

/**
 * Every collaborator is passed in, and the controller keeps only playlist and per-item flags.
 * videoLoader is null until start or an item change creates it, so startPlay, restart and the
 * first play toggle do nothing before then.
 */
internal class PlaylistController(
    private val sdkContainer: PlayerFactory,
    private val playerVO: Player,
    private val partnerVO: Partner,
    private val adSchedule: AdSchedule?,
    private val videoVOS: ArrayList<Video>,
    private val bridPlayer: BridPlayer,
    private val exoPlayer: ExoPlayer, private val adScheduler: AdScheduler,
    private val analyticsSender: AnalyticsSender,
    private val context: Context,
    private val autoplayMode: AutoplayMode
) : PlaybackController {

    private val renditions = RenditionResolver()
    /**
     * Playlist handler chosen when onAdsCompleted gets type 2. It is kept between calls, so a
     * later type 2 whose playlistPlayback matches no branch runs the previous handler again.
     */
    private var activeAd: AdHandler? = null
    /**
     * Interval ad timer used for live HLS; it is started on first play, or at once if playback has
     * already started, and is paused and ticked from onPlayPauseChanged.
     */
    private var intervalAds: HlsAds? = null
    /**
     * Makes scheduleMidrolls run once per loader; createVideoLoader and restart clear it.
     */
    private var midrollsScheduled = false
    /**
     * Why the current item is changing; null means no change is in progress. onVideoEnded treats
     * null as a natural end, and onFirstFrameRendered and createVideoLoader clear it.
     */
    private var changeReason: ChangeReason? = null
    private var midrollAds: MidrollTrigger? = null
    private var pendingStart = false
    /**
     * Set once prerolls were checked in prepareAds or playback was started directly in
     * playCurrentVideo. onVideoEnded runs its postroll logic only while this is set, and the first
     * play toggle starts the loader only while it is clear.
     */
    private var adsActive = false
    /**
     * Counts play toggles up to 2; the value 1 marks the first play, which is when
     * onPlayPauseChanged starts the loader.
     */
    private var playStep = 0
    private var videoLoader: VideoLoader? = null
    /**
     * Set by the first rendered frame or the first play, and cleared when a video ends with ads
     * active; createVideoLoader also uses it to tell VideoLoader whether this is the very first
     * start.
     */
    private var started = false
    /**
     * Rendition the user picked in changeRendition; empty means nothing was picked, so
     * resolveRendition falls back to a default.
     */
    private var selectedRendition = ""
    private var ready = true
    /**
     * Playback position saved on reconnect so the non-live path can seek back to it.
     */
    private var lastPosition = -1L
    private var duration: Long? = null

    /**
     * Every index change, including the first one made in init, points renditions at the new
     * video. controllerUiStates is still null during that first change, so the buttons are only updated on
     * later changes.
     */
    var currentVideoIndex: Int by Delegates.observable(-1) { _, _, newValue ->
        renditions.setVideo(videoVOS[newValue])
        controllerUiStates?.setCurrentIndex(newValue)
        controllerUiStates?.updateControls()
    }
        private set

    var controllerUiStates: ControllerUiStates? = null
        private set

    init {
        // Moves the index from -1 to 0, which fires the observer for the first video; with an
        // empty list the index stays -1.
        if (videoVOS.size > 0) currentVideoIndex++
        duration = exoPlayer.duration
        // Gets the starting index (0, or -1 for an empty list) and the list size.
        controllerUiStates = ControllerUiStates(bridPlayer, currentVideoIndex, videoVOS.size)
    }

    private fun prepareAds() {
        PlayerUtils.log(PlaylistController::class.java, "prepareAds")
        // The trigger gets the catalogue duration, or 0 when the video has none; the instance is
        // not kept here.
        QuartileTrigger(exoPlayer, videoVOS[currentVideoIndex].duration?.toLong() ?: 0L, ProgressAnalyticsTracker(analyticsSender))
        controllerUiStates?.updateControls()
        // The first call after a new loader checks prerolls. Later calls, for example after
        // playCurrentVideo set adsActive, only resume playback, and only when autoplay_on_ad is
        // true.
        if (!adsActive) {
            adsActive = true
            val prerolls = adSchedule?.prerolls ?: emptyList()
            adScheduler.checkPrerollAds(prerolls)
        } else {
            if (playerVO.autoplay_on_ad == true) {
                bridPlayer.play()
            }
        }
    }
    /**
     * Label of the rendition the resolver holds for the current video; it is read after an index
     * change, so it reflects the new item.
     */
    private val currentRenditionLabel get() = renditions.getCurrentRendition()
    private fun createVideoLoader() {
        PlayerUtils.log(PlaylistController::class.java, "createVideoLoader", "$currentVideoIndex", "$changeReason")
        bridPlayer.logToListener(PlaylistController::class.java.simpleName + " createVideoLoader")
        // Resetting these makes the next prepareAds check prerolls again and the next first frame
        // schedule midrolls; the loader is built here but not started.
        adsActive = false
        midrollsScheduled = false
        changeReason = null
        // The boolean is true only for index 0 while started is false. controllerUiStates is
        // non-null here because init sets it.
        videoLoader = VideoLoader(
            videoVOS[currentVideoIndex], currentVideoIndex, playerVO, this,
            adSchedule?.prerolls ?: emptyList(), bridPlayer,
            (currentVideoIndex == 0 && !started), controllerUiStates!!, context, autoplayMode)
    }

    /**
     * Example: with nothing selected, an HLS manifest or a video with a dashUrl gives "Auto" and a
     * progressive file gives its defaultRendition; after the user picks "720p" the result is
     * "720p".
     */
    private fun resolveRendition(): String {
        return if (selectedRendition == "") {
            if (isHlsStream() || videoVOS[currentVideoIndex].dashUrl != null) "Auto"
            else videoVOS[currentVideoIndex].defaultRendition
        } else {
            selectedRendition
        }
    }

    private fun isHlsStream(): Boolean {
        // False until a manifest is loaded, so calls made before preparation take the non-HLS
        // path.
        return if (exoPlayer.currentManifest != null) {
            if (exoPlayer.currentManifest is HlsManifest) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    private fun isLastVideo(): Boolean {
        return currentVideoIndex == videoVOS.size - 1
    }
    // True for an HLS media playlist without an end tag
    private fun isLiveHlsStream(): Boolean {
        return if (isHlsStream()) {
            !(exoPlayer.currentManifest as HlsManifest).mediaPlaylist.hasEndTag
        } else {
            false
        }
    }
    /**
     * The !! throws NullPointerException when the video has no URL for the rendition;
     * changeRendition catches that.
     */
    fun getRenditionUrl(rendition: String): String {
        val url = videoVOS[currentVideoIndex].getDefaultVideoUrl(rendition)
        PlayerUtils.log(PlaylistController::class.java, "provideRenditionUrlForSelectedRendition", url!!)
        return url
    }

    fun scheduleMidrolls() {
        // On-demand and non-HLS streams get a MidrollTrigger over the video's catalogue duration,
        // or 0 when it has none.
        val liveHls = isLiveHlsStream()
        if (!liveHls) {
            val duration = videoVOS[currentVideoIndex].duration?.toLong() ?: 0L
            midrollAds = MidrollTrigger(
                adScheduler, duration, exoPlayer,
                adSchedule?.midrolls ?: emptyList(), adSchedule?.data?.midrollData
            )
            midrollAds!!.scheduleMidrolls()
        } else {
            // Live HLS gets interval ads only for adTimeType "i" or "s"; equals on a null type is
            // false, so a missing schedule sets up nothing. cuepoints must be present, and it is
            // passed to HlsAds as an Int.
            val shouldSchedule = adSchedule?.data?.midrollData?.adTimeType.equals("i") ||
                    adSchedule?.data?.midrollData?.adTimeType.equals("s")
            if (shouldSchedule) {
                intervalAds = HlsAds(
                    adSchedule!!.data!!.midrollData!!.cuepoints!!.toInt(),
                    adScheduler, adSchedule.midrolls ?: emptyList()
                )
                // Start interval tracking if playback is already active
                if (started) intervalAds?.start()
            }
        }
    }

    override fun onAdsCompleted(type: Int, play: Boolean?) {
        PlayerUtils.log(PlaylistController::class.java, "onAdsCompleted-FromEngine")
        // The type values handled are -1, 0, 1 (logged as midroll) and 2; any other value does
        // nothing.
        when (type) {
            -1 -> {
                // On the last video, and only while a change reason is recorded, the player enters
                // an end state: controls are hidden, playback is halted and share options are
                // shown. Every -1 call returns here.
                if (currentVideoIndex == videoVOS.size - 1 && changeReason != null) {
                    bridPlayer.setPlayButtonVisibility(false)
                    bridPlayer.setStartButtonVisibility(false)
                    bridPlayer.setNextButtonVisibility(false)
                    bridPlayer.setPreviousButtonVisibility(false)
                    bridPlayer.setControllerVisibility(false)
                    bridPlayer.setTimelineVisibility(false)
                    exoPlayer.playWhenReady = false
                    bridPlayer.setShareOptionsVisibility(true)
                }
                return
            }
            0 -> {
                // Starts the video and sends the "s" analytics event, as playCurrentVideo does.
                bridPlayer.play()
                bridPlayer.setStartButtonVisibility(false)
                bridPlayer.setPlayButtonVisibility(true)
                controllerUiStates?.updateControls()
                analyticsSender.send(AnalyticData("s"))
            }
            2 -> {
                // Picks how the playlist continues: "single" and "stop" both use StopAdHandler,
                // and "continuous" uses ContinuousAdHandler, which is told whether this is the
                // last item.
                val action = playerVO.playlistPlayback
                PlayerUtils.log(PlaylistController::class.java, "onAdsCompleted", action)
                if (action != null) {
                    // either play-single, play-continuously or stop
                    when (action) {
                        "single" -> activeAd = StopAdHandler(sdkContainer, videoVOS[currentVideoIndex], playerVO, bridPlayer, this)
                        "stop" -> activeAd = StopAdHandler(sdkContainer, videoVOS[currentVideoIndex], playerVO, bridPlayer, this)
                        "continuous" -> activeAd = ContinuousAdHandler(sdkContainer, videoVOS[currentVideoIndex], playerVO, bridPlayer, this, isLastVideo())
                    }
                }
                activeAd?.handle()
            }
            1 -> {
                PlayerUtils.log(PlaylistController::class.java, "onAdsCompleted", "TYPE_MIDROLL")
                // When play is true, the player's current playWhenReady is left as it is;
                // otherwise playback resumes.
                if (play == true) {
                    bridPlayer.getExoPlayer().playWhenReady = bridPlayer.getExoPlayer().playWhenReady
                } else {
                    bridPlayer.play()
                }
                // Only type "i" re-arms interval ads here, and only on live HLS; a new HlsAds
                // replaces the old one and starts at once.
                val shouldSchedule = adSchedule?.data?.midrollData?.adTimeType.equals("i")
                if (shouldSchedule && isLiveHlsStream()) {
                    PlayerUtils.log(PlaylistController::class.java, "onAdsCompleted", "Schedule interval for HLS")
                    intervalAds = HlsAds(
                        adSchedule!!.data!!.midrollData!!.cuepoints!!.toInt(), adScheduler,
                        adSchedule.midrolls ?: emptyList()
                    )
                    intervalAds?.start()
                }
            }
        }
    }

    override fun onVideoEnded(skippedTime: Long) {
        PlayerUtils.log(PlaylistController::class.java, "onVideoEnded", "$skippedTime")
        // A null reason means no skip, seek or rendition change led here, so the end counts as the
        // video running out.
        if (changeReason == null)  changeReason = ChangeReason.REASON_VIDEO_DURATION_EXCEEDED
        exoPlayer.playWhenReady = false
        // With no ads active, for example before prepareAds or playCurrentVideo ran for this
        // loader, the end is only logged.
        if (currentVideoIndex >= 0 && adsActive) {
            started = false
            if (changeReason == ChangeReason.REASON_VIDEO_DURATION_EXCEEDED) {
                PlayerUtils.log(PlaylistController::class.java, "onVideoEnded", "checkPostrollAds")
                analyticsSender.send(AnalyticData("lq"))
                // Monetized videos check postrolls at the current position; others go straight to
                // the type 2 playlist handling.
                if (videoVOS[currentVideoIndex].monetize == true) {
                    val totalDuration: Long = exoPlayer.currentPosition
                    adScheduler.checkMidrollAdsAtTime(totalDuration, adSchedule?.postrolls ?: emptyList())
                } else {
                    this.onAdsCompleted(2, false)
                }
            }
        } else {
            PlayerUtils.log(PlaylistController::class.java, "onVideoEnded", "return")
        }
    }

    override fun onFirstFrameRendered() {
        PlayerUtils.log(PlaylistController::class.java, "onFirstFrameRendered", selectedRendition)
        started = true
        // Midrolls are scheduled once per loader, after the first frame. By then the manifest is
        // known, so isLiveHlsStream can tell live from on-demand.
        if (!midrollsScheduled) {
            if (videoVOS[currentVideoIndex].monetize == true) {
                PlayerUtils.log(PlaylistController::class.java, "midrollsScheduled")
                midrollsScheduled = true
                scheduleMidrolls()
            }
        }
        bridPlayer.setRenditionText(resolveRendition())
        changeReason = null
    }

    override fun restart() {
        PlayerUtils.log(PlaylistController::class.java, "restart")
        // Clearing both flags lets the resumed loader check prerolls again and the next first
        // frame schedule midrolls.
        adsActive = false
        midrollsScheduled = false
        bridPlayer.setOverlayEnabled(true)
        videoLoader?.resume()
    }

    override fun startPlay() {
        PlayerUtils.log(PlaylistController::class.java, "startPlay", null)
        bridPlayer.hidePoster()
        videoLoader?.start()
    }

    override fun onPlayPauseChanged() {
        PlayerUtils.log(PlaylistController::class.java, "onPlayPauseChanged", null)
        PlayerUtils.log(PlaylistController::class.java, "onPlayPauseChanged", null)
        // playWhenReady is read before it is toggled. If it is true, this call pauses playback, so
        // interval ads pause; otherwise they get a tick of 1 before playback resumes.
        if (exoPlayer.playWhenReady) {
            intervalAds?.pause()
        } else {
            intervalAds?.onTick(1)
        }

        exoPlayer.playWhenReady = !exoPlayer.playWhenReady
        if (!exoPlayer.playWhenReady) {
            analyticsSender.send(AnalyticData("pa"))
            bridPlayer.onPauseEvent()
        } else {
            bridPlayer.notifyPlay()
            analyticsSender.send(AnalyticData("re"))
        }
        // The first play of a loader marks playback as started, swaps the start button for the
        // play button, and starts interval ads if they already exist.
        if (!started && exoPlayer.playWhenReady) {
            started = true
            bridPlayer.setPlayButtonVisibility(true)
            bridPlayer.setStartButtonVisibility(false)
            controllerUiStates?.updateControls()
            // Start interval-based ads when playback begins
            intervalAds?.start()
        }
        // Example: the first play toggle moves playStep from 0 to 1 and, if no ads are active,
        // starts the loader. The second moves it to 2, and later toggles leave it there, so this
        // path starts the loader at most once.
        if (exoPlayer.playWhenReady && (playStep == 0 || playStep == 1)) playStep++
        if (exoPlayer.playWhenReady && (playStep == 1) && !adsActive) {
            pendingStart = true
            videoLoader?.start()
        }
        // Pressing play after the player reached STATE_ENDED builds a new loader for the same
        // index, which also resets the ad flags, without starting it.
        if (exoPlayer.playWhenReady && ( exoPlayer.playbackState == androidx.media3.common.Player.STATE_ENDED)) {
            createVideoLoader()
        }
    }

    override fun onNetworkConnectionSuccess() {
        println("hhhhhhh onNetworkConnectionSuccess " + bridPlayer.isAdPlaying())
        bridPlayer.showLoader(false)
        bridPlayer.removeErrorView()
        // The position is saved before the ad player is released, so the video can resume there.
        lastPosition = bridPlayer.getCurrentPosition()
        if (bridPlayer.isAdPlaying()) {
            bridPlayer.releaseAdPlayer()
            bridPlayer.hideAdOverlay()
        }
        // Live HLS is prepared again through prepareAndPlay without a seek. Other streams are
        // prepared again, sought back to the saved position, and get their controller re-enabled.
        if (isLiveHlsStream()) {
            bridPlayer.prepareAndPlay()
        }else{
            if (bridPlayer.getExoPlayer() != null) {
                bridPlayer.getExoPlayer().run {
                    prepare()
                    seekTo(lastPosition)
                    playWhenReady = playWhenReady
                }
                bridPlayer.playerView.useController = true
            }
        }
    }

    override fun showRenditions() {
        if (exoPlayer.currentManifest != null && exoPlayer.currentManifest is HlsManifest) {
            // mutableMapOf keeps insertion order, so the menu lists "Auto" first and then heights
            // ascending. For example, variants at 720 and 360 give Auto, 360p, 720p; variants that
            // share a height keep only the last track name.
            val renditionsMap = mutableMapOf<String, String>()
            val manifest = exoPlayer.currentManifest as HlsManifest
            val defaultTrackNameProvider = DefaultTrackNameProvider(bridPlayer.getView(true).resources)
            renditionsMap["Auto"] = ""
            manifest.multivariantPlaylist.variants.sortedBy { it.format.height }.forEach {
                renditionsMap["${it.format.height}p"] = defaultTrackNameProvider.getTrackName(it.format)
            }
            bridPlayer.showRenditionOptions(renditionsMap, "")
        } else {
            bridPlayer.showRenditionOptions(renditions.getAvailableRenditions(), "")
        }
    }

    override fun changeRendition(option: String, currentPosition: Long) {
        bridPlayer.showLoader(true)
        // height ends up as an Int, "" or null. "Auto" takes the tallest HLS variant, or "" when
        // no manifest is loaded; "720p" splits to "720" and gives 720; a label without a leading
        // number gives null.
        val height = if (option.uppercase() == "AUTO") {
            exoPlayer.currentManifest?.let {
                (it as HlsManifest).multivariantPlaylist.variants.maxBy { it.format.height }.format.height
            } ?: ""
        } else {
            option.split("p")[0].toIntOrNull()
        }
        changeReason = ChangeReason.REASON_RENDITION_CHANGED
        bridPlayer.setRenditionText(RenditionOptions.getRenditionOptionToName(option))
        selectedRendition = option
        // On live HLS, the first variant whose height matches is played directly, and the method
        // returns before the seek. If none matches, for example for "", it falls through to the
        // seek.
        if (isLiveHlsStream()) {
            val manifest = exoPlayer.currentManifest as HlsManifest
            for (i in 0 until manifest.multivariantPlaylist.variants.size) {
                val variant = manifest.multivariantPlaylist.variants[i]
                if (variant.format.height == height) {
                    val format = variant.format
                    bridPlayer.playTrack(currentVideoIndex, format.width, format.height, format.width, format.height)
                    return
                }
            }
        } else {
            PlayerUtils.log(PlaylistController::class.java, "changeRendition", option,
                "$currentPosition"
            )
            // Other streams reload the current video from the rendition's URL. A failure, such as
            // a missing URL from getRenditionUrl, is printed, and the seek still runs.
            try {
                val renditionName = RenditionOptions.getRenditionOptionToName(option)
                bridPlayer.prepareVideo(videoVOS[currentVideoIndex], currentVideoIndex, getRenditionUrl(renditionName))
            } catch (e: Exception) {
                println("xxxxxx AOAHOOFAHAOHAOHAO " + e.message)
            }
        }
        bridPlayer.seekToPosition(currentPosition)
    }

    override fun onPreviousVideoCalled() {
        PlayerUtils.log(PlaylistController::class.java, "onPreviousVideoCalled", null)
        bridPlayer.logToListener(PlaylistController::class.java.simpleName + " onPreviousVideoCalled")
        // Playback is paused and the reason recorded before the index-0 check, so the throw leaves
        // the player paused.
        exoPlayer.playWhenReady = false
        changeReason = ChangeReason.REASON_VIDEO_PREVIOUS_CALLED
        if (currentVideoIndex == 0) {
            throw PlayerException(1, "Illegal state - how did this happen")
        }
        // Decrementing fires the index observer, so renditions and controls point at the new item
        // before its label is read below.
        currentVideoIndex--
        bridPlayer.updatePoster(videoVOS, currentVideoIndex)
        bridPlayer.hideRepeatButton()
        controllerUiStates?.updateControls()
        bridPlayer.setRenditionText(currentRenditionLabel)
        // The new loader is built and started at once, unlike start, which only builds it.
        createVideoLoader()
        videoLoader?.start()
        analyticsSender.send(AnalyticData("p", null))
    }

    override fun onVideoSeeked(position: Int) {
        PlayerUtils.log(PlaylistController::class.java, "onVideoSeeked", "$position")
        bridPlayer.logToListener(PlaylistController::class.java.simpleName + " onVideoSeeked: " + position)
        // position is a playlist index, not a time; the observer reads videoVOS[position], so it
        // must be in range.
        changeReason = ChangeReason.REASON_PLAYLIST_VIDEO_CALLED
        bridPlayer.releaseAdPlayer()
        currentVideoIndex = position
        createVideoLoader()
        videoLoader?.start()
    }

    override fun resumePlayback() {
        bridPlayer.play()
        bridPlayer.showLoader(false)
    }

    override fun onNextVideoCalled() {
        PlayerUtils.log(PlaylistController::class.java, "onNextVideoCalled", null)
        // At the last item nothing changes: there is no pause, no reason and no analytics event.
        if (currentVideoIndex + 1 == videoVOS.size) {
            return
        }
        exoPlayer.playWhenReady = false
        changeReason = ChangeReason.REASON_VIDEO_NEXT_CALLED
        currentVideoIndex++
        bridPlayer.updatePoster(videoVOS, currentVideoIndex)
        bridPlayer.hideRepeatButton()
        controllerUiStates?.updateControls()
        bridPlayer.setRenditionText(currentRenditionLabel)
        createVideoLoader()
        videoLoader?.start()
        analyticsSender.send(AnalyticData("n", null))
    }

    override fun playAds() {
        PlayerUtils.log(PlaylistController::class.java, "PlayAds-FromEngine")
        prepareAds()
    }

    override fun playCurrentVideo() {
        bridPlayer.setPlayButtonVisibility(true)
        bridPlayer.setStartButtonVisibility(false)
        controllerUiStates?.updateControls()
        // HLS shows "Auto", and other streams show the resolver's label for the current item.
        if (exoPlayer.currentManifest != null && exoPlayer.currentManifest is HlsManifest) {
            bridPlayer.setRenditionText("Auto")
        } else {
            bridPlayer.setRenditionText(currentRenditionLabel)
        }
        PlayerUtils.log(PlaylistController::class.java, "playCurrentVideo", null)
        // Setting this means a later prepareAds skips the preroll check and onVideoEnded runs its
        // postroll logic.
        adsActive = true
        bridPlayer.play()
        analyticsSender.send(AnalyticData("s"))
        bridPlayer.logToListener(PlaylistController::class.java.simpleName + " playCurrentVideo")
        QuartileTrigger(exoPlayer, videoVOS[currentVideoIndex].duration?.toLong() ?: 0L, ProgressAnalyticsTracker(analyticsSender))
        isLastVideo()
    }

    override fun hideControls() {
        if (bridPlayer.isAdPlaying()) bridPlayer.releaseAdPlayer()
        bridPlayer.hideControls()
    }

    override fun onPositionSeeked(skipped: Long) {
        PlayerUtils.log(PlaylistController::class.java, "onPositionSeeked")
        // If the player is not yet at the target, it only seeks. Ads are checked only when the
        // reported position already equals skipped, and only the single-ad check runs when
        // isDontStackMidrolls is set.
        if (bridPlayer.getCurrentPosition() != skipped) {
            bridPlayer.seekTo(skipped)
        } else {
            if (!bridPlayer.isDontStackMidrolls()) {
                adScheduler.checkAdAtTime((skipped))
            } else {
                adScheduler.checkSingleAdAtTime(skipped)
            }
        }
    }

    /**
     * Builds the loader without starting it; startPlay or the first play toggle in
     * onPlayPauseChanged starts it.
     */
    override fun start() {
        PlayerUtils.log(PlaylistController::class.java, "start", null)
        bridPlayer.hidePoster()
        createVideoLoader()
    }
}

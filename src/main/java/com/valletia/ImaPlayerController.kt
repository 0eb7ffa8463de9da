/*
 * Drives two ExoPlayers that share one PlayerView: the content player built from the view's
 * session URI, and an ad player that IMA drives through the videoAdPlayer adapter, swapped into
 * the view while an ad runs. IMA's loader answers the ad request with an AdsManager, whose events
 * pause content, start ads once the view is unpaused and give the view back when ads end. The
 * adPlaying flag sends setPaused either to that manager or to the content player. progressUpdate
 * reposts itself on the view until release, which detaches the listeners before releasing each
 * player and IMA object.
 */
package com.valletia

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.player2.BridPlayer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

/**
 * Plays the view's source with ExoPlayer, with IMA ads for its adUri played by a second player in
 * the same PlayerView, and reports errors, playing state and fullscreen to JS through the view.
 * It is built after the view's first props, so it reads them once here. With isBrid the view is
 * handed to the player library's BridPlayer instead, which loads what bridInfoUrl names.
 */
class ImaPlayerController(private val view: VideoPlayerView) : RNVideoPlayerViewManager.PlayerCallbacks {

  companion object {
    private const val TAG = "ImaPlayerController"
    /**
     * Delay between progressUpdate runs, so the seek bar and IMA's ad progress refresh four times
     * a second (1000 / 250).
     */
    private const val PROGRESS_INTERVAL_MS = 250L
  }

  private val context = view.context
  /**
   * The lookups run once, during construction; a missing id throws here because the declared types
   * are non-null.
   */
  private val playerView: PlayerView = view.findViewById(R.id.playerView)
  private val adContainer: ViewGroup = view.findViewById(R.id.adContainer)
  private val loadingBar: ProgressBar = view.findViewById(R.id.loadingBar)
  private val playPauseIcon: FontIconView = view.findViewById(R.id.playPauseIcon)
  private val fullscreenIcon: FontIconView = view.findViewById(R.id.fullscreenIcon)
  private val seekBar: SeekBar = view.findViewById(R.id.seekBar)
  private val timeBox: TimeBox = view.findViewById(R.id.timeBox)

  private var bridPlayer: BridPlayer? = null
  private var player: ExoPlayer? = null
  private var adPlayer: ExoPlayer? = null
  private var adsLoader: AdsLoader? = null
  private var adsManager: AdsManager? = null
  /**
   * Set once the AdsManager is started, so the manager is started at most once, whether LOADED or
   * an unpause reaches startAds first.
   */
  private var adsStarted = false
  /**
   * True from CONTENT_PAUSE_REQUESTED until resumeContent; while it is set, setPaused goes to the
   * AdsManager instead of the content player.
   */
  private var adPlaying = false
  /**
   * The ad loaded into adPlayer, cleared by stopAd; while it is null, the ad listener and
   * progressUpdate report nothing to IMA.
   */
  private var currentAd: AdMediaInfo? = null
  /**
   * Tells playAd whether IMA is starting this ad or resuming it after pauseAd; each loadAd resets
   * it.
   */
  private var currentAdStarted = false
  /**
   * IMA's callbacks from addCallback plus adPlaybackCallbacks from requestAds; every ad event fans
   * out to all of them.
   */
  private val adCallbacks = mutableListOf<VideoAdPlayer.VideoAdPlayerCallback>()
  private val adErrorCooldown = CooldownTimer()
  private var fullscreen = false
  /**
   * True while the user drags the thumb, so progressUpdate does not pull the thumb away from the
   * finger.
   */
  private var seeking = false

  private val contentListener = object : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
      playPauseIcon.isSelected = isPlaying
      view.sendPlayerStateChange(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
      loadingBar.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
      // Ending content is reported to IMA so it can play postrolls; without an ad URI, adsLoader
      // is null and nothing happens.
      if (playbackState == Player.STATE_ENDED) adsLoader?.contentComplete()
    }

    override fun onPlayerError(error: PlaybackException) {
      PlayerErrorResolver(error) { message, streamDeniedCode, errorCode ->
        view.sendVideoError(streamDeniedCode, message, errorCode)
      }.resolve()
    }
  }

  // Ad playback reaches JS as the player's state, as content playback does.
  private val adPlaybackCallbacks = object : AdPlaybackCallbacks {
    override fun onPlay(adMediaInfo: AdMediaInfo) = view.sendPlayerStateChange(true)

    override fun onResume(adMediaInfo: AdMediaInfo) = view.sendPlayerStateChange(true)

    override fun onPause(adMediaInfo: AdMediaInfo) = view.sendPlayerStateChange(false)

    override fun onAdProgress(adMediaInfo: AdMediaInfo, videoProgressUpdate: VideoProgressUpdate) {}
  }

  // The ad player tells IMA (and adPlaybackCallbacks) when an ad is ready, buffers, ends or fails.
  private val adPlayerListener = object : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
      // A state change with no loaded ad, as after stopAd, is dropped, since every IMA callback
      // needs the AdMediaInfo.
      val ad = currentAd ?: return
      when (playbackState) {
        Player.STATE_READY -> adCallbacks.forEach { it.onLoaded(ad) }
        Player.STATE_BUFFERING -> adCallbacks.forEach { it.onBuffering(ad) }
        Player.STATE_ENDED -> adCallbacks.forEach { it.onEnded(ad) }
      }
    }

    override fun onPlayerError(error: PlaybackException) {
      // The failed ad is reported to IMA as an error of that ad; content is not resumed here.
      currentAd?.let { ad -> adCallbacks.forEach { it.onError(ad) } }
    }
  }

  private val videoAdPlayer = object : VideoAdPlayer {
    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
      currentAd = adMediaInfo
      currentAdStarted = false
      adPlayer?.run {
        setMediaItem(MediaItem.fromUri(adMediaInfo.url))
        prepare()
      }
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
      // The shared view switches to the ad player before playing, so the ad's frames show; stopAd
      // and resumeContent switch it back.
      playerView.player = adPlayer
      adPlayer?.play()
      // The callbacks run before the flag is set: the first playAd of an ad reports onPlay, and a
      // playAd after pauseAd reports onResume.
      adCallbacks.forEach { if (currentAdStarted) it.onResume(adMediaInfo) else it.onPlay(adMediaInfo) }
      currentAdStarted = true
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
      adPlayer?.pause()
      adCallbacks.forEach { it.onPause(adMediaInfo) }
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
      adPlayer?.stop()
      currentAd = null
      playerView.player = player
    }

    override fun release() {}

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
      adCallbacks.add(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
      adCallbacks.remove(callback)
    }

    override fun getAdProgress(): VideoProgressUpdate {
      val ad = adPlayer ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
      // Example: a 15 s ad at 4 s gives (4000, 15000); before the duration is known, ExoPlayer
      // reports C.TIME_UNSET, which is negative, so IMA is told the time is not ready.
      return if (ad.duration > 0) VideoProgressUpdate(ad.currentPosition, ad.duration) else VideoProgressUpdate.VIDEO_TIME_NOT_READY
    }

    // Scales ExoPlayer's 0–1 volume to a 0–100 value: 0.5 gives 50, and no ad player gives 0.
    override fun getVolume(): Int = ((adPlayer?.volume ?: 0f) * 100).toInt()
  }

  /**
   * Registered on both the loader and the manager, so a failed request and a failed ad both land
   * here and give the view back to content.
   */
  private val adErrorListener = AdErrorEvent.AdErrorListener { event ->
    val error = event.error
    DebugLog.error(TAG, "ad error $error")
    adErrorCooldown.restart()
    view.sendAdError(ErrorType.AdError.code, error.message ?: "", error.errorCodeNumber.toString(), true)
    resumeContent()
  }

  private val adEventListener = AdEvent.AdEventListener { event ->
    DebugLog.info(TAG, "ad event ${event.type}")
    when (event.type) {
      // While the view is paused, ads wait; the first setPaused(false) starts them through
      // startAds.
      AdEvent.AdEventType.LOADED -> if (!view.paused) startAds()
      AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
        adPlaying = true
        // Content pauses before the ad plays, and from here on setPaused goes to the AdsManager.
        player?.pause()
      }
      AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> resumeContent()
      AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
        // After the last ad the manager is dropped, so setPaused and release skip it; adsStarted
        // stays true, so startAds does nothing later.
        adsManager?.destroy()
        adsManager = null
      }
      else -> {}
    }
  }

  private val adsLoadedListener = AdsLoader.AdsLoadedListener { event ->
    adsManager = event.adsManager?.apply {
      addAdErrorListener(adErrorListener)
      addAdEventListener(adEventListener)
      init()
    }
  }

  // Moves the seek bar with the content and passes the ad's progress on to IMA.
  private val progressUpdate = object : Runnable {
    override fun run() {
      // After release the player is null, so a run still queued ends the loop instead of reposting
      // itself.
      val content = player ?: return
      if (!seeking && content.duration > 0) {
        // The seek bar counts milliseconds: a 90 s video gives max 90000, and toInt holds
        // durations up to about 24 days.
        seekBar.max = content.duration.toInt()
        seekBar.progress = content.currentPosition.toInt()
      }
      currentAd?.let { ad -> adCallbacks.forEach { it.onAdProgress(ad, videoAdPlayer.adProgress) } }
      view.postDelayed(this, PROGRESS_INTERVAL_MS)
    }
  }

  init {
    // Props are read only once, here; with isBrid no controls are bound and neither ExoPlayer is
    // built.
    if (view.isBrid) openBrid() else bindControls()
  }

  private fun bindControls() {
    val portal = PlayerType.fromCode(view.currentPortal)
    playPauseIcon.setTypefaceFor(portal)
    fullscreenIcon.setTypefaceFor(portal)
    timeBox.setPlayPauseIcon(playPauseIcon)
    // Toggles playWhenReady instead of calling play or pause, so a tap during buffering takes
    // effect once the player is ready; without content the tap does nothing.
    playPauseIcon.setOnClickListener { player?.run { playWhenReady = !playWhenReady } }
    fullscreenIcon.setOnClickListener { setFullscreen(!fullscreen) }
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onStartTrackingTouch(bar: SeekBar) {
        seeking = true
        timeBox.show(bar.progress.toLong(), bar.width, bar.max.toLong())
      }

      override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only the user's drags move the time label, and only while the label is shown; progress
        // set by progressUpdate leaves it alone.
        if (fromUser && timeBox.visibility == View.VISIBLE) timeBox.setTimePositionMs(progress.toLong())
      }

      override fun onStopTrackingTouch(bar: SeekBar) {
        seeking = false
        // The seek happens once, when the thumb is let go, not on every move.
        player?.seekTo(bar.progress.toLong())
        timeBox.reset()
      }
    })
    view.videoUriWithSession?.let { play(it) }
    // Ads are requested only for a non-empty adUri; content is set up independently when the view
    // has a URI.
    view.adUri?.takeIf { it.isNotEmpty() }?.let { requestAds(it) }
  }

  /**
   * bridInfoUrl names a video or a playlist by the player library's web API path,
   * ".../video/{playerId}/{videoId}.json" or ".../playlist/{playerId}/{playlistId}.json"; the
   * library fetches it from its own services URL.
   */
  private fun openBrid() {
    // The BridPlayer is kept even when the URL is rejected below, so setPaused, handleBack and
    // release still reach it.
    val brid = BridPlayer(context, view, 0).also { bridPlayer = it }
    // Example: ".../video/12/345.json" gives "video", "12", "345.json", so playerId is 12 and
    // itemId is 345.
    val segments = Uri.parse(view.bridInfoUrl).pathSegments.takeLast(3)
    // Fewer than three segments, a non-numeric id, or a type other than video or playlist opens
    // nothing.
    if (segments.size < 3) return
    val playerId = segments[1].toIntOrNull() ?: return
    val itemId = segments[2].substringBefore('.').toIntOrNull() ?: return
    // openVideo takes the item id first, and openPlaylist takes the player id first.
    when (segments[0]) {
      "video" -> brid.openVideo(itemId, playerId)
      "playlist" -> brid.openPlaylist(playerId, itemId)
    }
  }

  private fun play(videoUri: String) {
    val source = VideoSource(videoUri, null)
    player = ExoPlayer.Builder(context).build().apply {
      addListener(contentListener)
      setMediaItem(MediaItem.Builder().setUri(source.uri).setMimeType(source.mimeType).build())
      // A paused view prepares the content without playing it.
      playWhenReady = !view.paused
      prepare()
    }
    playerView.player = player
    // Starts the progress loop once for the content player.
    view.post(progressUpdate)
  }

  private fun requestAds(adUri: String) {
    // The ad player exists before IMA is set up, so loadAd can use it; it stays out of the view
    // until playAd.
    adPlayer = ExoPlayer.Builder(context).build().apply { addListener(adPlayerListener) }
    adCallbacks.add(adPlaybackCallbacks)
    val sdkFactory = ImaSdkFactory.getInstance()
    val settings = sdkFactory.createImaSdkSettings()
    // As in the player library, IMA gets "sr" for the "bs" and "me" codes.
    view.localization?.let { settings.language = if (it == "bs" || it == "me") "sr" else it }
    // IMA draws its ad UI in adContainer and plays the ad media through videoAdPlayer.
    val container = ImaSdkFactory.createAdDisplayContainer(adContainer, videoAdPlayer)
    adsLoader = sdkFactory.createAdsLoader(context, settings, container).apply {
      addAdErrorListener(adErrorListener)
      addAdsLoadedListener(adsLoadedListener)
      requestAds(sdkFactory.createAdsRequest().apply {
        setAdTagUrl(adUri)
        // IMA reads content progress here to time midrolls; until content has a duration, it is
        // told the time is not ready.
        setContentProgressProvider {
          val content = player
          if (content == null || content.duration <= 0) VideoProgressUpdate.VIDEO_TIME_NOT_READY
          else VideoProgressUpdate(content.currentPosition, content.duration)
        }
      })
    }
  }

  private fun startAds() {
    if (adsStarted) return
    adsManager?.let {
      // The flag is set only when a manager exists, so an unpause before the ads load leaves
      // LOADED to start them.
      adsStarted = true
      it.start()
    }
  }

  private fun resumeContent() {
    adPlaying = false
    // The view gets the content player back even when stopAd has not run, as after an ad error.
    playerView.player = player
    // Content restarts only if the view is not paused.
    player?.playWhenReady = !view.paused
  }

  private fun setFullscreen(enabled: Boolean) {
    fullscreen = enabled
    fullscreenIcon.isSelected = enabled
    // Only the flag, the icon and the event to JS change here.
    view.sendFullscreenChange(enabled)
  }

  override fun handleBack() {
    bridPlayer?.run { if (isFullscreen) closeFullscreen() }
    if (fullscreen) setFullscreen(false)
  }

  override fun setPaused(paused: Boolean, reason: String?) {
    DebugLog.debug(TAG, "setPaused $paused $reason")
    // The library player follows pause and play too; without isBrid, bridPlayer is null.
    bridPlayer?.run { if (paused) pause() else play() }
    if (adPlaying) {
      // During an ad break, pausing goes to the IMA manager; the content player is already paused.
      if (paused) adsManager?.pause() else adsManager?.resume()
    } else {
      player?.playWhenReady = !paused
      // Unpausing outside an ad break also starts ads that were held back at LOADED because the
      // view was paused.
      if (!paused) startAds()
    }
  }

  override fun release() {
    // The progress loop stops first, so no queued run touches the players being released.
    view.removeCallbacks(progressUpdate)
    bridPlayer?.release()
    bridPlayer = null
    playerView.player = null
    // Each IMA object and each player loses its listeners before it is destroyed or released, so
    // their last callbacks do not reach this controller.
    adsManager?.run {
      removeAdErrorListener(adErrorListener)
      removeAdEventListener(adEventListener)
      destroy()
    }
    adsLoader?.run {
      removeAdErrorListener(adErrorListener)
      removeAdsLoadedListener(adsLoadedListener)
      release()
    }
    player?.run {
      removeListener(contentListener)
      release()
    }
    adPlayer?.run {
      removeListener(adPlayerListener)
      release()
    }
    // Nulling the fields makes a later setPaused or handleBack find nothing to act on.
    adCallbacks.clear()
    adsManager = null
    adsLoader = null
    player = null
    adPlayer = null
  }
}

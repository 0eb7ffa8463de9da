/*
 * Exposes VideoPlayerView to React Native. Each JS prop setter copies its value onto the view, and
 * after every prop batch a player controller is created for the view if it has none and cleanup is
 * off. Controllers are stored per view id, so forceCleanup releases and drops one, and a later
 * batch with cleanup false builds a fresh one. The pause and back props are forwarded to whichever
 * controller is current.
 */
package com.valletia

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.annotations.ReactProp
import java.util.UUID

class RNVideoPlayerViewManager : ViewGroupManager<VideoPlayerView>() {

  companion object {
    private const val COMPONENT_NAME = "RNVideoPlayerView"

    private const val PROP_SOURCE = "source"
    private const val PROP_KEY_VIDEO_URI = "videoURI"
    private const val PROP_KEY_AD_URI = "adURI"
    private const val PROP_PAUSED = "isPaused"
    private const val PROP_CLEAN_UP = "forceCleanup"
    private const val PROP_IS_BACK = "isBack"
    const val EVENT_ERROR = "onVideoError"
    const val EVENT_AD_ERROR = "onAdError"
    private const val PROP_LOCALIZATION = "localization"
    const val EVENT_ON_PLAYER_STATE_CHANGE = "onPlayerStateChange"
    const val EVENT_FULLSCREEN_CHANGE = "onFullscreenChange"

    private const val PROP_IS_BRID = "isBrid"
    private const val PROP_BRID_INFO_URL = "bridInfoUrl"

    private const val PROP_CURRENT_PORTAL = "currentPortal"
  }

  /**
   * Keyed by view id. A null value and a missing key both mean "no controller", so either one
   * leads to creation after the next prop batch.
   */
  private val imaControllerMap: MutableMap<Int, PlayerCallbacks?> = mutableMapOf()


  override fun getName(): String = COMPONENT_NAME

  override fun createViewInstance(reactContext: ThemedReactContext): VideoPlayerView {
    return VideoPlayerView(reactContext)
  }

  /**
   * Runs after all props of one update have been applied, so the view's fields are already set
   * when a new controller is constructed.
   */
  override fun onAfterUpdateTransaction(view: VideoPlayerView) {
    if (getViewController(view) == null && !view.forceCleanup) {
      setViewController(view, ImaPlayerController(view))
    }
  }

  private fun getViewController(view: VideoPlayerView): PlayerCallbacks? {
    return imaControllerMap[view.id]
  }

  private fun setViewController(view: VideoPlayerView, controller: PlayerCallbacks?) {
    imaControllerMap[view.id] = controller
  }

  /**
   * A reset prop counts as true. When the value is true, the controller is released before its map
   * entry is cleared, so the released controller is no longer reachable through the map.
   */
  @ReactProp(name = PROP_CLEAN_UP, defaultBoolean = true)
  fun forceCleanup(view: VideoPlayerView, clean: Boolean) {
    view.forceCleanup = clean
    if (!clean) return
    getViewController(view)?.release()
    setViewController(view, null)
  }

  /**
   * Acts only on true; switching the prop back to false does nothing.
   */
  @ReactProp(name = PROP_IS_BACK)
  fun onBackPressed(view: VideoPlayerView, didPressBack: Boolean) {
    if (!didPressBack) return
    getViewController(view)?.handleBack()
  }

  // props change events
  @ReactProp(name = PROP_SOURCE)
  fun setSource(view: VideoPlayerView, source: ReadableMap) {
    // If either the video URI or the ad URI is missing, all three view fields stay unchanged.
    // Every call appends a new random UUID after "&", so a base of "v?id=1" becomes
    // "v?id=1&session=" followed by that UUID.
    val baseVideoUri = source.getString(PROP_KEY_VIDEO_URI) ?: return
    val videoUri = "$baseVideoUri&session=${UUID.randomUUID()}"

    val adUri = source.getString(PROP_KEY_AD_URI) ?: return

    view.videoUriWithSession = videoUri
    view.videoUri = baseVideoUri
    view.adUri = adUri
  }

  @ReactProp(name = PROP_LOCALIZATION)
  fun setLocalization(view: VideoPlayerView, localization: String) {
    view.localization = localization
  }

  @ReactProp(name = PROP_CURRENT_PORTAL)
  fun setCurrentPortal(view: VideoPlayerView, currentPortal: String) {
    view.currentPortal = currentPortal
  }

  @ReactProp(name = PROP_IS_BRID)
  fun setIsBrid(view: VideoPlayerView, isBrid: Boolean) {
    view.isBrid = isBrid
  }

  @ReactProp(name = PROP_BRID_INFO_URL)
  fun setBridInfoURL(view: VideoPlayerView, bridInfoUrl: String) {
    view.bridInfoUrl = bridInfoUrl
  }

  /**
   * The view keeps the flag even when it has no controller yet. An existing controller receives
   * the flag with a null reason.
   */
  @ReactProp(name = PROP_PAUSED, defaultBoolean = true)
  fun setPaused(view: VideoPlayerView, paused: Boolean) {
    view.paused = paused
    getViewController(view)?.setPaused(paused, null)
  }

  // event handling
  override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> =
    MapBuilder
      .builder<String, Any>()
      .put("onVideoError", MapBuilder.of("registrationName", "onVideoError"))
      .put("onAdError", MapBuilder.of("registrationName", "onAdError"))
      .put("onPlayerStateChange", MapBuilder.of("registrationName", "onPlayerStateChange"))
      .put("onFullscreenChange", MapBuilder.of("registrationName", "onFullscreenChange"))
      .build()


  interface PlayerCallbacks {
    fun handleBack()
    fun setPaused(paused: Boolean, reason: String?)
    fun release()
  }
}

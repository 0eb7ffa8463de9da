package com.valletia

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import app.player.ViewIds
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

/** The RN view's jobs, driven as React Native drives RNVideoPlayerViewManager, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class, ShadowImaSdkFactory::class])
class RNVideoPlayerViewTest {
  private val server = StandInServer.start(0)
  private val manager = RNVideoPlayerViewManager()
  private val events = mutableListOf<Pair<String, ReadableMap>>()
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Stands in for the JS side: every event is kept with its name, so tests can filter by name and
   * read the payload in arrival order; a null payload fails at the !!, and touches are dropped.
   */
  private val emitter = object : RCTEventEmitter {
    override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) { events += eventName to event!! }
    override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
  }
  /**
   * getJSModule casts the recording emitter to whatever interface is asked for, so the view's
   * events land in the list; a request for any other JS module would fail with a
   * ClassCastException.
   */
  private val view = manager.createView(7, object : ThemedReactContext(ReactApplicationContext(app), app) {
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)
  }, null, null, null) as VideoPlayerView

  /**
   * clearSettings is called on StandInServer itself, so settings such as those the isBrid test
   * applies are reset for the next test, not just for this server instance.
   */
  @After fun stop() {
    update("forceCleanup", true)
    server.stop()
    StandInServer.clearSettings()
  }

  /**
   * Props are alternating names and values, e.g. update("isPaused", true), the same flat shape
   * React Native hands to the manager.
   */
  private fun update(vararg props: Any?) = manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))

  private fun open(path: String, vararg props: Any?) =
    update("source", JavaOnlyMap.of("videoURI", server.baseUrl() + path, "adURI", server.baseUrl() + "/ads/vast.xml"), "forceCleanup", false, *props)

  private fun player() = view.findViewById<PlayerView>(R.id.playerView).player

  private fun events(name: String) = events.filter { it.first == name }.map { it.second }

  /**
   * Polls for up to 15 seconds. Each round runs 20 ms of main-looper tasks, where player and
   * loader callbacks are delivered, then sleeps 5 ms so work on other threads can progress. On
   * timeout it throws with the awaited step's name.
   */
  private fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
      Thread.sleep(5)
    }
  }

  /**
   * The player=m3u8 query makes the source HLS, and the view adds a session parameter. While
   * isPaused is true, no state event is sent, even after the player is ready.
   */
  @Test fun playsAndFollowsIsPaused() {
    open("/media/hls/index.m3u8?player=m3u8", "isPaused", true)
    val player = player()!!
    assertEquals("application/x-mpegURL", player.currentMediaItem!!.localConfiguration!!.mimeType)
    assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().contains("&session="))
    waitFor("ready") { player.playbackState == Player.STATE_READY }
    assertTrue(events("onPlayerStateChange").isEmpty())
    update("isPaused", false)
    // onPlayerStateChange carries a boolean "event" that becomes true once playback runs and false
    // after pausing.
    waitFor("playing") { events("onPlayerStateChange").lastOrNull()?.getBoolean("event") == true }
    assertTrue(player.isPlaying)
    update("isPaused", true)
    waitFor("paused") { events("onPlayerStateChange").last().getBoolean("event") == false }
  }

  @Test fun playbackErrorReachesJs() {
    open("/media/missing.mp4?id=1", "isPaused", false)
    waitFor("onVideoError") { events("onVideoError").isNotEmpty() }
    val error = events("onVideoError").single()
    assertEquals(ErrorType.VideoNotPlayable.code, error.getString("reason"))
    assertEquals("Not Found", error.getString("message"))
    assertNull(error.getString("code"))
  }

  @Test fun adsAreRequestedAndTheirErrorsReachJs() {
    // The loader is the shadow's RecordingAdsLoader, so the ad tag URL and the IMA settings can be
    // read back; localization bs yields the language sr.
    open("/media/clip.mp4?id=1", "localization", "bs", "isPaused", false)
    val loader = ShadowImaSdkFactory.loader!!
    assertEquals(server.baseUrl() + "/ads/vast.xml", loader.request!!.adTagUrl)
    assertEquals("sr", loader.settings.language)

    // The view acts only after the shadow answers with an ads manager: it adds the error and event
    // listeners, and then init and start follow once LOADED arrives. CONTENT_PAUSE_REQUESTED then
    // stops content playback.
    ShadowImaSdkFactory.loaded()
    ShadowImaSdkFactory.event(AdEvent.AdEventType.LOADED)
    assertEquals(listOf("addAdErrorListener", "addAdEventListener", "init", "start"), ShadowImaSdkFactory.calls)
    ShadowImaSdkFactory.event(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED)
    assertEquals(false, player()!!.playWhenReady)

    // A loader error goes to JS with the AdError code, the IMA error number as reason and
    // isAdError true, and content playback is resumed.
    ShadowImaSdkFactory.loadError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ads")
    val error = events("onAdError").single()
    assertEquals(ErrorType.AdError.code, error.getString("code"))
    assertEquals("No ads", error.getString("message"))
    assertEquals(AdError.AdErrorCode.VAST_EMPTY_RESPONSE.errorNumber.toString(), error.getString("reason"))
    assertTrue(error.getBoolean("isAdError"))
    assertEquals(true, player()!!.playWhenReady)
  }

  /**
   * Tapping the icon enters fullscreen (event true), and isBack leaves it again (event false),
   * leaving the icon unselected.
   */
  @Test fun fullscreenIsReportedAndBackLeavesIt() {
    open("/media/clip.mp4?id=1")
    view.findViewById<View>(R.id.fullscreenIcon).performClick()
    update("isBack", true)
    assertEquals(listOf(true, false), events("onFullscreenChange").map { it.getBoolean("event") })
    assertTrue(!view.findViewById<View>(R.id.fullscreenIcon).isSelected)
  }

  /**
   * After release, the PlayerView holds no player, the old instance is idle and the ads loader is
   * released. A later isPaused false does not bring a player back.
   */
  @Test fun forceCleanupReleases() {
    open("/media/clip.mp4?id=1")
    val player = player()!!
    update("forceCleanup", true)
    assertNull(player())
    assertEquals(Player.STATE_IDLE, player.playbackState)
    assertTrue(ShadowImaSdkFactory.loader!!.released)
    update("isPaused", false)
    assertNull(player())
  }

  @Test fun iconFontFollowsCurrentPortal() {
    // Portal code SK selects the sk_icons font rather than the n1_icons one for the control icons.
    open("/media/clip.mp4?id=1", "currentPortal", "SK")
    val icon = view.findViewById<TextView>(R.id.playPauseIcon)
    // Typeface.equals looks only at the style, so the (cached) fonts are compared by identity.
    assertSame(ResourcesCompat.getFont(app, R.font.sk_icons), icon.typeface)
    assertNotSame(ResourcesCompat.getFont(app, R.font.n1_icons), icon.typeface)
  }

  @Test fun timeBoxShowsTheTimeWhileSeeking() {
    // The view is put into an activity so that it is laid out. Seek bar units are milliseconds
    // once max equals the duration, so progress 3000 shows 00:03 and becomes the player's position
    // when tracking stops.
    Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
    open("/media/clip.mp4?id=1")
    val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
    waitFor("duration") { player()!!.duration > 0 && seekBar.max.toLong() == player()!!.duration }
    val timeBox = view.findViewById<View>(R.id.timeBox)
    val listener = shadowOf(seekBar).onSeekBarChangeListener
    listener.onStartTrackingTouch(seekBar)
    assertEquals(View.VISIBLE, timeBox.visibility)
    assertEquals(View.GONE, view.findViewById<View>(R.id.playPauseIcon).visibility)
    seekBar.progress = 3000
    listener.onProgressChanged(seekBar, 3000, true)
    assertEquals("00:03", view.findViewById<TextView>(R.id.timeBoxText).text.toString())
    listener.onStopTrackingTouch(seekBar)
    assertEquals(View.GONE, timeBox.visibility)
    assertEquals(3000L, player()!!.currentPosition)
  }

  @Test fun isBridHandsTheViewToThePlayerLibrary() {
    server.applySettings()
    // Video 1 of player 4 in the stand-in's data; the library fetches it from the services URL.
    update("isBrid", true, "bridInfoUrl", server.baseUrl() + "/services/get/video/4/1.json", "forceCleanup", false)
    // With isBrid, the view has none of its own controls and shows the library's PlayerView, found
    // through the library's ViewIds.
    assertNull(view.findViewById(R.id.playPauseIcon))
    val playerView = view.findViewById<PlayerView>(ViewIds.playerView)
    waitFor("the video") { playerView.player?.currentMediaItem != null }
    assertEquals("/media/clip.mp4", playerView.player!!.currentMediaItem!!.localConfiguration!!.uri.path)
  }
}

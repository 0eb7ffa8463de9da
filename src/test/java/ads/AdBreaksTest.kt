package ads

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import ad.schedule.AdScheduleStore
import ads.webplayer.WebAdPlayer
import app.countdown.CountdownView
import app.player.PlayerUtils
import app.player.ViewIds
import app.player2.BridPlayer
import app.ui.AnalyticsListener
import com.google.ads.interactivemedia.v3.api.AdError.AdErrorCode
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import standin.StandInServer

/**
 * Ad breaks end to end: BridPlayer loads players 1 and 3 of the stand-in, with their ad schedules,
 * and plays their ads through IMA (answered by [ImaHost]) or the web ad player (its page answered
 * through its JavaScript interface).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ImaHost::class])
class AdBreaksTest {
  private val server = StandInServer.start(0)
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val events = mutableListOf<String>()
  private val player: BridPlayer
  private val surface = Surface(SurfaceTexture(0))

  init {
    server.applySettings()
    System.setProperty("brid.adlog.url", server.baseUrl() + "/adlog")
    System.setProperty("brid.webbridge.url", server.baseUrl() + "/webbridge.html")
    // The display's part: a pass-through H.264 decoder, so that the content renders its first frame.
    val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
      .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, "video/avc") }).setIsEncoder(false)
      .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = 8; level = 0x10000 }))
      .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(caps).build())
    ShadowMediaCodec.addDecoder("avc", ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
    MediaCodecUtil.clearDecoderInfoCache() // earlier tests may have found no decoder
    // The app has started and is online.
    (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
    val container = FrameLayout(activity).also { activity.setContentView(it) }
    player = BridPlayer(activity, container, 0)
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    player.setAnalyticsListener(AnalyticsListener { event, _ -> events += event })
    ImaHost.calls.clear()
  }

  @After fun stop() {
    player.release()
    surface.release()
    server.stop()
    listOf("services", "stats", "geolocation", "adlog", "webbridge").forEach { System.clearProperty("brid.$it.url") }
  }

  private fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    var last = System.currentTimeMillis()
    while (!done()) {
      check(last < end) { "timed out waiting for $what" }
      Thread.sleep(5)
      // The clock keeps pace with the real one, which moves the stand-in's live window.
      val now = System.currentTimeMillis()
      ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS)
      last = now
    }
  }

  private fun <T : View> view(id: Int) = player.getView(false).findViewById<T>(id)

  /** Loads and starts, and gives the content a surface to render on. */
  private fun start(load: () -> Unit): ExoPlayer {
    load()
    waitFor("the video") { player.getExoPlayer()?.currentMediaItem != null }
    player.getExoPlayer().setVideoSurface(surface)
    view<View>(ViewIds.startButton).performClick()
    return player.getExoPlayer()
  }

  private fun awaitRequest(tag: String): String {
    waitFor("ad tag $tag") { ImaHost.loader?.request?.adTagUrl?.contains("tag=$tag") == true }
    return ImaHost.loader!!.request!!.adTagUrl!!
  }

  /** IMA hands the ad player a creative and plays it; returns the callback that hears it end. */
  private fun playCreative(url: String): MutableList<String> {
    val heard = mutableListOf<String>()
    ImaHost.adPlayer!!.addCallback(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoAdPlayer.VideoAdPlayerCallback::class.java)) { _, m, _ ->
      heard += m.name
    } as VideoAdPlayer.VideoAdPlayerCallback)
    val info = AdMediaInfo(server.baseUrl() + url)
    ImaHost.adPlayer!!.loadAd(info, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdPodInfo::class.java)) { _, _, _ -> 0 } as AdPodInfo)
    ImaHost.adPlayer!!.playAd(info)
    return heard
  }

  @Test fun scheduleOfPlayer1PlaysPrerollMidrollAndPostrollThroughIma() {
    val content = start { player.openPlaylist(1, 1) }
    val preroll = awaitRequest("101")
    assertTrue(preroll, preroll.endsWith("tag=101&vid=1&pid=1&w=640&h=360"))
    waitFor("the ad log") { server.pings().any { it.startsWith("/adlog?p=" + PlayerUtils.sanitizeUrl(preroll) + "----") } }

    ImaHost.loaded()
    ImaHost.event(LOADED, CONTENT_PAUSE_REQUESTED, STARTED)
    assertEquals(listOf("addAdErrorListener", "addAdEventListener", "init", "start"), ImaHost.calls)
    val heard = playCreative("/media/clip.mp4")
    assertTrue(player.isAdPlaying())
    val adPlayer = player.getPlayerView().player as ExoPlayer
    assertNotSame(content, adPlayer)
    assertEquals("/media/clip.mp4", adPlayer.currentMediaItem!!.localConfiguration!!.uri.path)
    waitFor("the ad playing") { adPlayer.isPlaying }
    ImaHost.event(TAPPED)
    assertEquals(View.VISIBLE, view<View>(ViewIds.controlsLayout).visibility)
    view<View>(ViewIds.playPauseButton).performClick()
    assertFalse(adPlayer.playWhenReady)
    view<View>(ViewIds.playPauseButton).performClick()
    val mute = view<View>(ViewIds.muteButton)
    assertEquals(listOf(true, false), List(2) { mute.performClick(); adPlayer.volume == 0f })
    waitFor("the ad's end") { "onEnded" in heard }
    ImaHost.event(SKIPPED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED)
    assertFalse(player.isAdPlaying())
    assertSame(content, player.getPlayerView().player)
    assertTrue(content.playWhenReady)
    assertEquals(listOf("r", "r", "adstart", "adstart", "adtap", "p", "res", "s", "ares", "v"),
      events.filter { it in setOf("r", "adstart", "adtap", "p", "res", "s", "ares", "v") })

    awaitRequest("102")
    assertTrue("${content.currentPosition}", content.currentPosition in 2000..3000)
    ImaHost.loaded()
    ImaHost.event(LOADED, ALL_ADS_COMPLETED)
    awaitRequest("103")
    ImaHost.loaded()
    ImaHost.event(LOADED, ALL_ADS_COMPLETED)
    // The playlist plays on ("continuous"): a countdown leads to the next video.
    waitFor("the countdown") { (player.getPlayerView().parent as ViewGroup).let { p -> (0 until p.childCount).any { p.getChildAt(it) is CountdownView } } }
  }

  @Test fun adErrorsResumeTheContent() {
    val content = start { player.openVideo(1, 1) }
    awaitRequest("101")
    ImaHost.loadError(AdErrorCode.VAST_EMPTY_RESPONSE)
    assertSame(content, player.getPlayerView().player)
    waitFor("the content") { content.isPlaying }

    awaitRequest("102")
    ImaHost.loaded()
    ImaHost.event(LOADED)
    playCreative("/media/captions.vtt") // not a video: the ad's own player fails
    waitFor("the content again") { player.getPlayerView().player === content && !player.isAdPlaying() }
    assertTrue(content.playWhenReady)

    awaitRequest("103")
    ImaHost.loadError(AdErrorCode.VAST_EMPTY_RESPONSE)
    // A single video with related videos stops after its postroll and shows the playlist.
    ShadowLooper.idleMainLooper()
    assertEquals(View.VISIBLE, view<View>(ViewIds.playlistLayout).visibility)
    assertEquals(View.VISIBLE, view<View>(ViewIds.repeatButton).visibility)
  }

  @Test fun webAdPlayerPlaysTheBreakWhenImaFallsBack() {
    player.setWebPlayerReady(true)
    val webView = view<WebView>(ViewIds.adWebView)
    val web = shadowOf(webView)
    val content = start { player.openVideo(1, 1) }
    web.webViewClient.onPageFinished(webView, server.baseUrl() + "/webbridge.html") // the page has loaded
    assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("javascript:setPlayerConfig("))

    val tag = awaitRequest("101")
    ImaHost.loadError(AdErrorCode.UNKNOWN_ERROR)
    val playAd = web.lastLoadedUrl
    assertTrue(playAd, playAd.startsWith("javascript:playAd([{\"id\":\"101\",\"url\":\"" + PlayerUtils.sanitizeUrl(tag)))
    assertTrue(playAd, playAd.contains("\"type\":0"))

    val page = web.getJavascriptInterface("Android") as WebAdPlayer
    page.bridgeEvent("adImpression")
    ShadowLooper.idleMainLooper()
    assertTrue(player.isAdPlaying())
    assertEquals(View.VISIBLE, webView.visibility)
    page.bridgeEvent("adEnd")
    ShadowLooper.idleMainLooper()
    assertFalse(player.isAdPlaying())
    assertTrue(content.playWhenReady)
    assertEquals("v", events.last { it == "i" || it == "v" })
  }

  @Test fun intervalAdsOnLiveHlsFollowPlayback() {
    AdScheduleStore.entries().clear() // a live stream has no cue points
    start { player.openVideo(5, 3) }
    awaitRequest("121")
    ImaHost.loaded()
    ImaHost.event(LOADED, ALL_ADS_COMPLETED)
    ImaHost.loader = null
    val playPause = view<View>(androidx.media3.ui.R.id.exo_play_pause)
    val paused = System.currentTimeMillis() + 500
    waitFor("half the interval") { System.currentTimeMillis() > paused }
    playPause.performClick()
    val resumed = System.currentTimeMillis() + 2000
    waitFor("two seconds") { System.currentTimeMillis() > resumed }
    assertEquals(null, ImaHost.loader)
    playPause.performClick()
    awaitRequest("121")
  }
}

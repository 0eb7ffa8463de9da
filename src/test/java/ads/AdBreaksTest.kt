package ads

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import ad.schedule.AdBreak
import ads.webplayer.WebAdPlayer
import app.countdown.CountdownView
import app.player.PlayerUtils
import app.player.StandInRig
import app.player.ViewIds
import com.google.ads.interactivemedia.v3.api.AdError.AdErrorCode
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.impl.data.AdsRenderingSettingsImpl
import com.valletia.ShadowImaSdkFactory as ImaHost
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import tv.brid.domain.AdTagVO
import tv.brid.domain.Partner
import tv.brid.domain.Player as PlayerConfig

/**
 * Ad breaks end to end: BridPlayer loads players 1 and 3 of the stand-in, with their ad schedules,
 * and plays their ads through IMA (answered by [ImaHost]) or the web ad player (its page answered
 * through its JavaScript interface).
 */
@Config(shadows = [ImaHost::class])
class AdBreaksTest : StandInRig() {
  init {
    step = 0 // The clock keeps pace with the real one, which moves the stand-in's live window.
    ImaHost.loader = null // an earlier test's loader would answer awaitRequest
    // Obstructions left by an earlier test would pass the containsAll check below.
    ImaHost.obstructions.clear()
  }

  /** Loads and starts, and gives the content a surface to render on. */
  private fun start(load: () -> Unit): ExoPlayer {
    load()
    loaded()
    click(ViewIds.startButton)
    // The content's ExoPlayer, kept so it can be told apart from the ad's own player later.
    return exo
  }

  private fun awaitRequest(tag: String): String {
    // Matching on tag=id means an earlier request for another tag does not end the wait.
    waitFor("ad tag $tag") { ImaHost.loader?.request?.adTagUrl?.contains("tag=$tag") == true }
    return ImaHost.loader!!.request!!.adTagUrl!!
  }

  /** IMA hands the ad player a creative and plays it; returns the callback that hears it end. */
  private fun playCreative(url: String): MutableList<String> {
    val heard = mutableListOf<String>()
    // A dynamic proxy records each callback's method name, so the test can wait for onEnded and
    // count onAdProgress.
    ImaHost.adPlayer!!.addCallback(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoAdPlayer.VideoAdPlayerCallback::class.java)) { _, m, _ ->
      heard += m.name
    } as VideoAdPlayer.VideoAdPlayerCallback)
    val info = AdMediaInfo(server.baseUrl() + url)
    // Every AdPodInfo method answers 0.
    ImaHost.adPlayer!!.loadAd(info, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdPodInfo::class.java)) { _, _, _ -> 0 } as AdPodInfo)
    ImaHost.adPlayer!!.playAd(info)
    return heard
  }

  @Test fun scheduleOfPlayer1PlaysPrerollMidrollAndPostrollThroughIma() {
    val content = start { player.openPlaylist(1, 1) }
    val preroll = awaitRequest("101")
    // The request carries video 1, player 1 and a 640x360 size after the tag's own query.
    assertTrue(preroll, preroll.endsWith("tag=101&vid=1&pid=1&w=640&h=360"))
    // The ad log ping carries the URL-encoded tag URL followed by "----".
    waitFor("the ad log") { server.pings().any { it.startsWith("/adlog?p=" + PlayerUtils.urlEncode(preroll) + "----") } }

    ImaHost.loaded()
    ImaHost.event(LOADED, CONTENT_PAUSE_REQUESTED, STARTED)
    // The ads manager is set up in this order, with start last.
    assertEquals(listOf("addAdErrorListener", "addAdEventListener", "init", "start"), ImaHost.calls)
    assertEquals(5.0, (ImaHost.renderingSettings as AdsRenderingSettingsImpl).playAdsAfterTime, 0.0) // seconds
    assertTrue(ImaHost.obstructions.containsAll(listOf(view(ViewIds.playPauseButton), view(ViewIds.muteButton))))
    val heard = playCreative("/media/clip.mp4")
    assertTrue(player.isAdPlaying())
    val adPlayer = player.getPlayerView().player as ExoPlayer
    // The ad plays on its own ExoPlayer, swapped into the player view, while the content's player
    // is kept.
    assertNotSame(content, adPlayer)
    assertEquals("/media/clip.mp4", adPlayer.currentMediaItem!!.localConfiguration!!.uri.path)
    waitFor("the ad playing") { adPlayer.isPlaying && adPlayer.currentPosition > 300 }
    ImaHost.event(TAPPED)
    // A tap on the ad brings up the controls.
    assertEquals(View.VISIBLE, view<View>(ViewIds.controlsLayout).visibility)
    click(ViewIds.playPauseButton)
    ImaHost.adPlayer!!.pauseAd(AdMediaInfo("")) // IMA pauses the ad the button paused
    assertFalse(adPlayer.playWhenReady)
    click(ViewIds.playPauseButton)
    ImaHost.adPlayer!!.playAd(AdMediaInfo("")) // and resumes it; a later ready state stays where it is
    adPlayer.seekTo(2500)
    waitFor("the ad ready after the seek") { adPlayer.playbackState == Player.STATE_READY && adPlayer.currentPosition >= 2500 }
    val mute = view<View>(ViewIds.muteButton)
    // The first click mutes the ad player (volume 0), and the second restores it.
    assertEquals(listOf(true, false), List(2) { mute.performClick(); adPlayer.volume == 0f })
    val fullscreen = view<View>(ViewIds.fullscreenButton)
    fullscreen.performClick()
    ImaHost.event(PAUSED)
    fullscreen.performClick() // leaves fullscreen while the ad is paused
    assertFalse(player.isFullscreen())
    ImaHost.event(RESUMED)
    waitFor("the ad's end") { "onEnded" in heard }
    ImaHost.event(SKIPPED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED)
    assertFalse(player.isAdPlaying())
    // After the break, the content's player is back in the view and set to play.
    assertSame(content, player.getPlayerView().player)
    assertTrue(content.playWhenReady)
    // Only these events are compared, so others may come in between; their order must hold.
    assertEquals(listOf("r", "adload", "adstart", "adstart", "adtap", "p", "res", "p", "res", "s", "ares", "v"),
      events.filter { it in setOf("r", "adload", "adstart", "adtap", "p", "res", "s", "ares", "v") })
    val progress = heard.count { it == "onAdProgress" }
    val later = System.currentTimeMillis() + 600
    waitFor("a while") { System.currentTimeMillis() > later }
    assertEquals(progress, heard.count { it == "onAdProgress" }) // no tracking outlives the ad

    // The midroll is requested while the content sits between 2 and 3 s.
    val midroll = awaitRequest("102").let { ImaHost.loader!!.request!!.contentProgressProvider!!.contentProgress }
    assertTrue("${midroll.currentTimeMs}", midroll.currentTimeMs in 2000..3000) // the content's position
    assertTrue("${content.currentPosition}", content.currentPosition in 2000..3000)
    ImaHost.loaded()
    ImaHost.event(LOADED, ALL_ADS_COMPLETED)
    // 103 is the postroll of the schedule.
    awaitRequest("103")
    ImaHost.loaded()
    ImaHost.event(LOADED, ALL_ADS_COMPLETED)
    // The playlist plays on ("continuous"): a countdown leads to the next video.
    waitFor("the countdown") { (player.getPlayerView().parent as ViewGroup).let { p -> (0 until p.childCount).any { p.getChildAt(it) is CountdownView } } }
  }

  @Test fun adErrorsResumeTheContent() {
    val content = start { player.openVideo(1, 1) }
    awaitRequest("101")
    // An empty VAST answer resumes the content on the same player, with no ad player swapped in.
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
    // With the web player ready, an IMA load error hands the break to the web ad player.
    player.setWebPlayerReady(true)
    val webView = view<WebView>(ViewIds.adWebView)
    val web = shadowOf(webView)
    val content = start { player.openVideo(1, 1) }
    // Robolectric does not load the page, so the test reports its end; the player then sends its
    // config.
    web.webViewClient.onPageFinished(webView, server.baseUrl() + "/webbridge.html") // the page has loaded
    assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("javascript:setPlayerConfig("))

    val tag = awaitRequest("101")
    ImaHost.loadError(AdErrorCode.UNKNOWN_ERROR)
    val playAd = web.lastLoadedUrl
    // The tag URL is passed URL-encoded inside the JSON given to playAd.
    assertTrue(playAd, playAd.startsWith("javascript:playAd([{\"id\":\"101\",\"url\":\"" + PlayerUtils.urlEncode(tag)))
    // Type 0 is the preroll type, as in the ad schedule.
    assertTrue(playAd, playAd.contains("\"type\":0"))

    val page = web.getJavascriptInterface("Android") as WebAdPlayer
    // The page reports through the JavaScript interface named Android; what it posts runs on
    // idling.
    page.bridgeEvent("adImpression")
    ShadowLooper.idleMainLooper()
    assertTrue(player.isAdPlaying())
    assertEquals(View.VISIBLE, webView.visibility)
    page.bridgeEvent("adEnd")
    ShadowLooper.idleMainLooper()
    assertFalse(player.isAdPlaying())
    assertTrue(content.playWhenReady)
    assertEquals("v", events.last { it == "i" || it == "v" })

    // Tags handed to a web ad player before its page has loaded play once it has.
    WebAdPlayer(webView, Partner(), PlayerConfig(), player, AdBreak(0, false, 0, 0, "7", "9"), arrayListOf(AdTagVO("7", "7", "http://127.0.0.1/ads/vast.xml?tag=7")))
    web.webViewClient.onPageFinished(webView, server.baseUrl() + "/webbridge.html")
    assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("javascript:playAd([{\"id\":\"7\",\"url\":\"http") && "tag=7" in web.lastLoadedUrl)
  }

  @Test fun intervalAdsOnLiveHlsFollowPlayback() {
    start { player.openVideo(5, 3) }
    awaitRequest("121")
    ImaHost.loaded()
    ImaHost.event(LOADED, ALL_ADS_COMPLETED)
    // Cleared so the next interval's request can be told apart from the first.
    ImaHost.loader = null
    val playPause = view<View>(androidx.media3.ui.R.id.exo_play_pause)
    val paused = System.currentTimeMillis() + 500
    waitFor("half the interval") { System.currentTimeMillis() > paused }
    // Pauses halfway through the interval.
    playPause.performClick()
    val resumed = System.currentTimeMillis() + 2000
    waitFor("two seconds") { System.currentTimeMillis() > resumed }
    // Two seconds paused bring no request: the interval counts playback time only.
    assertEquals(null, ImaHost.loader)
    playPause.performClick()
    awaitRequest("121")
  }
}

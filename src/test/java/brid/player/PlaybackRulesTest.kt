/*
 * Tests ControllerUiStates, RenditionResolver and VideoLoader against dynamic-proxy fakes that
 * append every call to one shared list. The button test reads that list for next and previous
 * visibility at each index. The rendition test checks the labels and maps built from a Source. The
 * autoplay test builds a VideoLoader for each combination of mode, network and preroll, and
 * compares what the constructor called, leaving out prepareVideo. JUnit runs each test on a fresh
 * instance, so the list starts empty apart from the explicit clear in load.
 */
package brid.player

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.player.AutoplayMode
import app.player.AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI
import app.player.AutoplayMode.AUTOPLAY_IF_AD_PRESENT
import app.player.AutoplayMode.AUTOPLAY_NONE
import app.player.AutoplayMode.AUTOPLAY_NO_AD
import app.player.AutoplayMode.AUTOPLAY_ON_WIFI_ONLY
import app.player.AutoplayMode.ONLY_AUTOPLAY
import app.player2.PlayerHost
import errors.PlayerException
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.brid.domain.AdSlot
import tv.brid.domain.Mobile
import tv.brid.domain.Player
import tv.brid.domain.Source
import tv.brid.domain.Video

/** The rules the player's jobs rest on: button states by index, renditions and the autoplay branches. */
@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
  private val calls = mutableListOf<String>()

  /** Records each call as "name" or "name(args)" and answers with the return type's default. */
  private fun <T> fake(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
    calls += m.name + (args?.joinToString(",", "(", ")") ?: "")
    // Primitive boolean returns get false because a proxy cannot return null for them; every other
    // return gets null.
    if (m.returnType == Boolean::class.javaPrimitiveType) false else null
  })

  @Test fun nextAndPreviousFollowTheIndex() {
    // Built with 0 and 3, the states hide previous only at index 0 and next only at index 2, the
    // last of three.
    val states = ControllerUiStates(fake(PlayerHost::class.java), 0, 3)
    for (index in 0..2) {
      states.setCurrentIndex(index)
      states.updateControls()
    }
    assertEquals(listOf("setNextButtonVisibility(true)", "setPreviousButtonVisibility(false)",
      "setNextButtonVisibility(true)", "setPreviousButtonVisibility(true)",
      "setNextButtonVisibility(false)", "setPreviousButtonVisibility(true)"), calls)
  }

  @Test fun renditionsAreResolvedFromTheSource() {
    val resolver = RenditionResolver()
    // With no video set there is nothing to list, so the call throws.
    assertThrows(PlayerException::class.java) { resolver.getAvailableRenditions() }
    fun current(source: Source) = resolver.apply { setVideo(Video(source = source)) }.getCurrentRendition()
    // A streaming URL makes the current rendition AUTO, as does dash alone. Without either, hd
    // wins over fhd (720p), then sd (360p), and a Source with no URL throws.
    assertEquals("AUTO", current(Source(ld = "l", hd = "h", streaming = "s")))
    assertEquals("720p", current(Source(ld = "l", sd = "s", hd = "h", fhd = "f")))
    assertEquals("360p", current(Source(ld = "l", sd = "s")))
    assertEquals("AUTO", current(Source(dash = "d")))
    assertThrows(PlayerException::class.java) { current(Source()) }
    resolver.setVideo(Video(source = Source(ld = "l", hd = "h", streaming = "s")))
    // AUTO maps to the name "streaming" and the other labels to their URLs: ld 240p, sd 360p, hd
    // 720p, fhd 1080p.
    assertEquals(mapOf("AUTO" to "streaming", "240p" to "l", "720p" to "h"), resolver.getAvailableRenditions())
    resolver.setVideo(Video(source = Source(sd = "s", fhd = "f")))
    assertEquals(mapOf("360p" to "s", "1080p" to "f"), resolver.getAvailableRenditions())
    // A known key gives its label and an unknown key gives the empty string.
    assertEquals("1080p", resolver.resolveLabel("fhd"))
    assertEquals("", resolver.resolveLabel("4k"))
  }

  @Test fun autoplayModesStartOrShowThePoster() {
    val app = RuntimeEnvironment.getApplication()
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    // Sets the active network's capabilities with or without the Wi-Fi transport.
    fun wifi(on: Boolean) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
      ShadowNetworkCapabilities.newInstance().also { if (on) shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    val preroll = listOf(AdSlot(Mobile(emptyList())))
    /** What loading one video does, beside preparing it: the engine call or the poster. */
    fun load(mode: AutoplayMode, prerolls: List<AdSlot> = emptyList(), initial: Boolean = true, monetize: Boolean = false): List<String> {
      calls.clear()
      val host = fake(PlayerHost::class.java)
      val video = Video(source = Source(hd = "h"), monetize = true)
      // Only the constructor runs, so the recorded calls are what creating a loader does; the host
      // and controller fakes share one list.
      VideoLoader(video, 0, Player(monetize = monetize), fake(PlaybackController::class.java), prerolls, host,
        initial, ControllerUiStates(host, 0, 1), app, mode)
      return calls.filterNot { it.startsWith("prepareVideo") }
    }
    val play = listOf("playCurrentVideo")
    val poster = listOf("showPoster")
    // Without Wi-Fi, ONLY_AUTOPLAY plays, or plays ads when the Player monetizes, and
    // IF_AD_PRESENT plays only with a preroll. The Wi-Fi modes, NO_AD and NONE show the poster,
    // and a non-initial load does neither.
    wifi(false)
    assertEquals(play, load(ONLY_AUTOPLAY))
    assertEquals(listOf("playAds"), load(ONLY_AUTOPLAY, monetize = true))
    assertEquals(play, load(AUTOPLAY_IF_AD_PRESENT, preroll))
    assertEquals(poster, load(AUTOPLAY_IF_AD_PRESENT))
    assertEquals(poster, load(AUTOPLAY_ON_WIFI_ONLY))
    assertEquals(poster, load(AUTOPLAY_IF_AD_AND_WIFI, preroll))
    assertEquals(poster, load(AUTOPLAY_NO_AD, preroll))
    assertEquals(poster, load(AUTOPLAY_NONE))
    assertEquals(emptyList<String>(), load(ONLY_AUTOPLAY, initial = false))
    // With Wi-Fi, ON_WIFI_ONLY plays, and IF_AD_AND_WIFI plays only with a preroll.
    wifi(true)
    assertEquals(play, load(AUTOPLAY_ON_WIFI_ONLY))
    assertEquals(play, load(AUTOPLAY_IF_AD_AND_WIFI, preroll))
    assertEquals(poster, load(AUTOPLAY_IF_AD_AND_WIFI))
  }

  @Test fun resumePreparesAgainPaused() {
    val host = fake(PlayerHost::class.java)
    // With index 2 and initial false, the constructor prepares once and resume prepares again. It
    // then hides start, shows play, hides next and previous and pauses, after which the states
    // built with 1 of 3 show both buttons again.
    VideoLoader(Video(source = Source(hd = "h")), 2, Player(), fake(PlaybackController::class.java), emptyList(),
      host, false, ControllerUiStates(host, 1, 3), RuntimeEnvironment.getApplication(), ONLY_AUTOPLAY).resume()
    // substringBefore cuts the Video argument off the prepareVideo record.
    assertEquals(listOf("prepareVideo", "prepareVideo", "setStartButtonVisibility(false)", "setPlayButtonVisibility(true)",
      "setNextButtonVisibility(false)", "setPreviousButtonVisibility(false)", "pause",
      "setNextButtonVisibility(true)", "setPreviousButtonVisibility(true)"), calls.map { it.substringBefore("(Video") })
  }
}

package app.player

import ad.schedule.AdScheduleStore
import android.app.Activity
import android.app.UiModeManager
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.player2.BridPlayer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import standin.StandInServer

/**
 * The tests' rig: BridPlayer in an activity, as an embedding app puts it, against the stand-in
 * server. The device's side is supplied: pass-through H.264 and AAC decoders, a display surface,
 * the started process and its network (and, with [tv], a TV's UI mode).
 *
 * Robolectric keeps one class loader for tests of the same configuration, so statics outlive a
 * test: the rig puts back media3's decoder cache (it may hold codecs an earlier test registered,
 * or none), the process lifecycle, BridPlayer's static listener, the ad schedule and the settings.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInRig(tv: Boolean = false) {
  /**
   * Each test gets a new server; close stops it and clears its settings.
   */
  protected var server: StandInServer = StandInServer.start(0).also { it.applySettings() }
  protected val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  protected val container = FrameLayout(activity).also { activity.setContentView(it) }
  protected val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
  protected val player: BridPlayer
  protected val exo: ExoPlayer get() = player.exoPlayer
  /** The analytics listener's events. */
  protected val events = mutableListOf<String>()
  /**
   * A surface over texture 0 gives ExoPlayer a video output with no display.
   */
  private val surface = Surface(SurfaceTexture(0))
  /** How far the clock moves in each round of [waitFor]; 0: as far as the real one. */
  protected var step = 20L

  init {
    if (tv) shadowOf(activity.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    // This must come before addCodec: a lookup cached by an earlier test would hide the codecs
    // registered below.
    MediaCodecUtil.clearDecoderInfoCache()
    AdScheduleStore.entries().clear()
    val avc = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 160, 90))
      .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
      .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel62 }))
    val aac = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2))
    for ((name, caps) in listOf("test.avc" to avc, "test.aac" to aac)) {
      ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build())
      // Video passes through; audio becomes a block of silent PCM frames.
      ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output ->
        if (caps === avc) output.put(input) else output.put(ByteArray(1024)).also { input.position(input.limit()) }
      })
    }
    // The process is started before the player is built, so the player finds it in the foreground.
    process.handleLifecycleEvent(Lifecycle.Event.ON_START)
    player = BridPlayer(activity, container, 0)
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)
    // This must follow the constructor: it reports the network to the callbacks the player
    // registered there.
    shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    // Events starting with "Log:" are left out, so the lists hold only playback and ad events.
    player.setAnalyticsListener { event, _ -> if (!event.startsWith("Log:")) events += event }
  }

  @After fun close() {
    // The process is stopped first, then the player is released before the surface and server it
    // uses.
    process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    player.setAnalyticsListener(null)
    player.release()
    surface.release()
    server.stop()
    StandInServer.clearSettings()
    // Cleared again so this test's codecs do not reach the next test.
    MediaCodecUtil.clearDecoderInfoCache()
  }

  protected fun <T : View> view(id: Int): T = container.rootView.findViewById(id)

  protected fun click(id: Int) = view<View>(id).performClick()

  /** The query pairs of each ping the stand-in received, in order. */
  protected fun pings() = server.pings().map { p -> p.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') } }

  protected fun pingEvents() = pings().map { it["e"] }

  /** Idles the main looper (its clock moving [stepMs] a round) until done holds, for at most 20 s. */
  protected fun waitFor(what: String, stepMs: Long = step, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    var last = System.currentTimeMillis()
    while (!done()) {
      // The failure message lists the ping events received so far.
      check(last < end) { "timed out waiting for $what; pings ${pingEvents()}" }
      Thread.sleep(5)
      val now = System.currentTimeMillis()
      // With stepMs 0 the looper clock moves by the real time since the last round, at least the 5
      // ms sleep.
      ShadowLooper.idleMainLooper(if (stepMs > 0) stepMs else now - last, TimeUnit.MILLISECONDS)
      last = now
    }
  }

  /** Waits for the loaded video and gives the player a display surface. */
  protected fun loaded() {
    waitFor("the video") { player.exoPlayer?.currentMediaItem != null }
    // The surface goes to the player BridPlayer built, once it has a media item.
    exo.setVideoSurface(surface)
  }

  /** Opens a video of the stand-in, waits for its load ping and gives the player a surface. */
  protected fun open(videoId: Int, playerId: Int = 4) {
    player.openVideo(videoId, playerId)
    waitFor("load") { "l" in pingEvents() }
    exo.setVideoSurface(surface)
  }
}

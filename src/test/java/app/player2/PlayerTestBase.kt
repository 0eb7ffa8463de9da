package app.player2

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import standin.StandInServer

/**
 * Puts BridPlayer in an activity as an embedding app does, against the stand-in server. The
 * device's side is supplied: pass-through H.264 and AAC decoders, a display surface, the started
 * process and its network.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PlayerTestBase {
  protected var server: StandInServer = StandInServer.start(0).also { it.applySettings() }
  protected val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  protected val container = FrameLayout(activity).also { activity.setContentView(it, FrameLayout.LayoutParams(640, 360)) }
  protected val player: BridPlayer
  protected val events = mutableListOf<String>()
  protected val exo: ExoPlayer get() = player.exoPlayer

  init {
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
    val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    if (!process.currentState.isAtLeast(Lifecycle.State.STARTED)) process.handleLifecycleEvent(Lifecycle.Event.ON_START)
    player = BridPlayer(activity, container, 0)
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    player.setAnalyticsListener { event, _ -> if (!event.startsWith("Log:")) events += event }
  }

  @After fun stop() {
    player.release()
    server.stop()
    listOf("services", "stats", "geolocation").forEach { System.clearProperty("brid.$it.url") }
  }

  protected fun <T : View> view(id: Int): T = container.rootView.findViewById(id)

  /** Idles the main looper (its clock advancing) until done holds, for at most 15 s. */
  protected fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
      shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
      Thread.sleep(5)
    }
  }

  /** Waits for the loaded video and gives the player a display surface. */
  protected fun loaded() {
    waitFor("the video") { player.exoPlayer?.currentMediaItem != null }
    exo.setVideoSurface(Surface(SurfaceTexture(0)))
  }
}

package app.player

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.view.Surface
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import android.view.View
import android.widget.FrameLayout
import app.player2.BridPlayer
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

/** Test helper: a BridPlayer in an activity, loading from the stand-in server. */
class StandInRig {
    val server: StandInServer = StandInServer.start(0).apply { applySettings() }
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val container = FrameLayout(activity).also { activity.setContentView(it) }
    val player = BridPlayer(activity, container, 0)
    val exo get() = player.exoPlayer!!

    /**
     * Loads a video of the stand-in and waits for its load ping (sent once the player is made).
     * Robolectric has no video decoder or display: with [frames], a pass-through H.264 decoder and
     * a surface let the player render frames.
     */
    fun open(videoId: Int, playerId: Int = 4, frames: Boolean = false) {
        if (frames) {
            MediaCodecUtil.clearDecoderInfoCache()
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 160, 90))
                    .setColorFormats(intArrayOf(0x7F420888)).setProfileLevels(arrayOf()).build()).build())
            ShadowMediaCodec.addDecoder("avc", ShadowMediaCodec.CodecConfig(64_000, 64_000) { input, output -> output.put(input) })
        }
        player.openVideo(videoId, playerId)
        waitFor("load") { "l" in events() }
        if (frames) exo.setVideoSurface(Surface(SurfaceTexture(1)))
    }

    fun click(id: Int) = container.findViewById<View>(id).performClick()

    /** The query pairs of each ping, in order. */
    fun pings() = server.pings().map { p -> p.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') } }
    fun events() = pings().map { it["e"] }

    /** Runs the main looper (and the clock) in steps until done. */
    fun waitFor(what: String, stepMs: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events ${events()}" }
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    fun close() {
        player.setAnalyticsListener(null) // a static of BridPlayer
        player.release()
        server.stop()
        listOf("services", "stats", "geolocation").forEach { System.clearProperty("brid.$it.url") }
    }
}

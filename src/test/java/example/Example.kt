package example

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import java.time.Duration
import app.player.ViewIds
import app.player2.BridPlayer
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.soloader.SoLoader
import com.jalvetro.MainActivity
import com.jalvetro.MainApplication
import com.valletia.RNVideoPlayerViewManager
import com.valletia.ShadowArguments
import com.valletia.ShadowImaSdkFactory
import com.valletia.VideoPlayerPackage
import com.valletia.VideoPlayerView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * The README's start: runs the app's parts under Robolectric (the Android host here) with the
 * stand-in server on this machine, plays React Native's part for the video view (JS runtime and
 * event emitter), and prints what happens. An example, not a test: run it with
 * `mvn test -Dtest=Example`; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowArguments::class, ShadowImaSdkFactory::class])
class Example {
  companion object {
    // SoLoader's native loading is React Native's host part: test mode stands it aside.
    @BeforeClass @JvmStatic fun soLoaderTestMode() = SoLoader.setInTestMode()
  }

  private val server = StandInServer.start(0).apply { applySettings() }

  private fun say(line: String) = println("[example] $line")

  /**
   * Runs the main looper, where responses and player events arrive, until [done] or [seconds];
   * Robolectric's clock moves on with the looper.
   */
  private fun runUntil(seconds: Int = 10, done: () -> Boolean = { false }) {
    // Time is wall clock. Each round advances Robolectric's main looper 20 ms and sleeps 20 ms, so
    // with the defaults it runs about 10 s. Since the default condition is always false, a call
    // without one just waits the full span.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      Thread.sleep(20)
    }
  }

  @Test fun run() = try {
    appStart()
    reactNativeView()
    playerLibrary()
  } finally {
    server.stop()
    StandInServer.clearSettings()
  }

  private fun appStart() {
    val app = RuntimeEnvironment.getApplication()
    // The packages come from the React Native host of the MainApplication named in @Config.
    val packages = (app as ReactApplication).reactNativeHost.reactInstanceManager.packages
    say("packages: ${packages.map { it.javaClass.simpleName }}")
    // React Native's core view managers need its image library, which is not on this classpath.
    val video = packages.filterIsInstance<VideoPlayerPackage>().single()
    // createViewManagers needs a ReactApplicationContext; only the managers' names are printed.
    say("VideoPlayerPackage registers view managers ${video.createViewManagers(ReactApplicationContext(app)).map { it.name }}")
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
    say("MainActivity shows a ${root.javaClass.simpleName} for component '${root.jsModuleName}' (its JS bundle needs the native runtime)")
  }

  private fun reactNativeView() {
    val app = RuntimeEnvironment.getApplication()
    // Events are printed as they arrive, not stored, and getJSModule casts this emitter to
    // whatever module is requested.
    val emitter = object : RCTEventEmitter {
      override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) = say("RN view event $eventName $event")
      override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
    }
    val manager = RNVideoPlayerViewManager()
    val view = manager.createView(1, object : ThemedReactContext(ReactApplicationContext(app), app) {
      override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)
    }, null, null, null) as VideoPlayerView
    fun props(vararg p: Any?) = manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*p)))
    val source = JavaOnlyMap.of("videoURI", server.baseUrl() + "/media/clip.mp4?id=1", "adURI", "")
    props("source", source, "currentPortal", "n1", "localization", "en", "isPaused", false, "forceCleanup", false)
    // Prints the URI the view actually plays, after its own changes to the source URL.
    say("RN view ${manager.name} created, playing ${view.videoUriWithSession}")
    val exo = view.findViewById<androidx.media3.ui.PlayerView>(com.valletia.R.id.playerView).player!!
    // Waits up to 10 s for playback to start, then one more second with no condition so the
    // position moves on.
    runUntil { exo.isPlaying }
    runUntil(1)
    say("RN view player: state ${exo.playbackState}, playing ${exo.isPlaying}, position ${exo.currentPosition} ms")
    props("isPaused", true)
    runUntil(1)
    say("RN view paused: playing ${exo.isPlaying}")
    props("forceCleanup", true)
    say("RN view released")
  }

  private fun playerLibrary() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val container = FrameLayout(activity).also { activity.setContentView(it) }
    val player = BridPlayer(activity, container, 0)
    // Each analytics event is printed with its tag as it fires.
    player.setAnalyticsListener { event, tag -> say("BridPlayer analytics event '$event' ($tag)") }
    // When no ExoPlayer exists yet, let yields null, and the template prints "null".
    fun state() = player.exoPlayer?.let { "state ${it.playbackState}, playing ${it.isPlaying}, item ${it.currentMediaItem?.mediaId}, volume ${it.volume}" }
    player.openVideo(1, 4)
    runUntil { player.exoPlayer?.currentMediaItem != null }
    say("BridPlayer loaded video 1 of player 4: ${state()}")
    player.openPlaylist(4, 1)
    // Elvis binds tighter than >, so a missing player counts as 0 items and the loop waits for
    // more than one.
    runUntil { player.exoPlayer?.mediaItemCount ?: 0 > 1 }
    say("BridPlayer loaded playlist 1: ${player.exoPlayer?.mediaItemCount} items; ${state()}")
    // The buttons are found by the library's ViewIds inside the container handed to BridPlayer and
    // clicked as a user would.
    container.findViewById<android.view.View>(ViewIds.startButton).performClick()
    runUntil(3) { player.exoPlayer?.isPlaying == true }
    say("start pressed: ${state()}")
    container.findViewById<android.view.View>(ViewIds.nextButton).performClick()
    runUntil(2)
    say("next pressed: ${state()}")
    container.findViewById<android.view.View>(ViewIds.muteButton).performClick()
    runUntil(1)
    say("mute pressed: ${state()}")
    player.release()
    runUntil(1)
    server.pings().forEach { say("stand-in received ping $it") }
  }
}

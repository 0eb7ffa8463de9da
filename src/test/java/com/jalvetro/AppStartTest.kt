package com.jalvetro

import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.valletia.VideoPlayerPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app starts up to the React host (whose JS runtime is native), with the video view registered. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class AppStartTest {
  companion object {
    // SoLoader's native loading is the host's part: test mode stands it aside.
    @BeforeClass @JvmStatic fun soLoaderTestMode() = SoLoader.setInTestMode()
  }

  @Test fun startsWithTheVideoPlayerPackage() {
    val app = RuntimeEnvironment.getApplication() as ReactApplication
    // The packages are listed without starting the native JS runtime.
    val packages = app.reactNativeHost.reactInstanceManager.packages
    assertTrue(packages.any { it is MainReactPackage })
    val managers = packages.filterIsInstance<VideoPlayerPackage>().single()
      .createViewManagers(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    // A view manager's name is what JS asks for, so renaming it breaks the JS side.
    assertEquals(listOf("RNVideoPlayerView"), managers.map { it.name })
    // The activity shows the React root view of component "jalvetro"; loading its bundle is the JS runtime's part.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The React root view must be the first child of the activity's content frame.
    val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
    assertEquals("jalvetro", root.jsModuleName)
  }
}

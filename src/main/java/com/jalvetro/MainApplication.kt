/*
 * Sets up the React Native runtime for the app process. One host object, built when the
 * application is created, supplies the autolinked packages, the "index" JS entry module and the
 * engine flags. onCreate initialises native library loading and then hooks Flipper to that host's
 * instance manager.
 */
package com.jalvetro

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.flipper.ReactNativeFlipper
import com.facebook.soloader.SoLoader

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = PackageList(this).packages

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isHermesEnabled: Boolean = true

        override val isNewArchEnabled: Boolean = false
      }

  /**
   * This getter runs on every read and passes the single reactNativeHost to DefaultReactHost.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(this.applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader is initialised before the Flipper call, so native libraries can be loaded by the
    // time anything later needs them.
    SoLoader.init(this, false)
    ReactNativeFlipper.initializeFlipper(this, reactNativeHost.reactInstanceManager)
  }
}

package com.jalvetro

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

  companion object {
    private val HUAWEI_INITIALIZER = HuaweiInitHelper()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreen.show(this)
    // Saved state is not passed on, so a recreated activity starts without restored view or
    // fragment state.
    super.onCreate(null)
    HUAWEI_INITIALIZER.initialize(this)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "jalvetro"

  /**
   * Returns the instance of the [ReactActivityDelegate]. Here we use a util class
   * [DefaultReactActivityDelegate] which allows you to easily enable Fabric with a boolean flag.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  private class HuaweiInitHelper {
    fun initialize(activity: ReactActivity) {
      invokeHuaweiInitializer(activity)
    }
    private fun invokeHuaweiInitializer(activity: ReactActivity) {
      // The initializer is looked up by name at runtime, so the string must match its package and
      // class exactly. invoke(null, ...) requires the method to be static. Any failure (missing
      // class, missing method, exception inside) is printed and ignored.
      try {
        val initializerClass =
            Class.forName("com.jalvetro.huaweiInitalizer.HuaweiAnalyticsInitializer")
        val initMethod =
            initializerClass.getMethod("initHuaweiAnalytics", ReactActivity::class.java)
        initMethod.invoke(null, activity)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}

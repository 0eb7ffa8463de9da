// Stand-in for React Native 0.73's Flipper hook (artifact com.facebook.react:flipper-integration,
// not served on Maven Central), under its real name. It is that artifact's release flavour: Flipper
// is a debugging tool that release builds start without, so the call does nothing.
package com.facebook.react.flipper

import android.content.Context
import com.facebook.react.ReactInstanceManager

object ReactNativeFlipper {
  @JvmStatic
  fun initializeFlipper(context: Context, reactInstanceManager: ReactInstanceManager) {}
}

/*
 * Registers with React Native a package that adds no native modules and one view manager,
 * RNVideoPlayerViewManager, built new on each createViewManagers call.
 */
package com.valletia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class VideoPlayerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(RNVideoPlayerViewManager())
}

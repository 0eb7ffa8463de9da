package com.valletia

import android.content.Context
import android.view.View
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.FriendlyObstruction
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test shadow for IMA's host part: its ads loader talks to Google's ad server through a web view,
 * so the tests get a loader that records the request and listeners, and answer it as IMA would,
 * through IMA's own listener interfaces and the VideoAdPlayer that the project's code put into the
 * display container.
 */
@Implements(ImaSdkFactory::class)
class ShadowImaSdkFactory {
  @Implementation
  fun createAdsLoader(context: Context, settings: ImaSdkSettings, container: AdDisplayContainer): AdsLoader =
    RecordingAdsLoader(settings).also { loader = it; adPlayer = container.player }

  @Implementation
  fun createFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, reason: String): FriendlyObstruction =
    object : FriendlyObstruction {
      override fun getView() = view
      override fun getPurpose() = purpose
      override fun getDetailedReason() = reason
    }.also { obstructions += view }

  /**
   * This state is static and lives across tests: loaded() clears only calls and listeners, while
   * the loader, ad player, settings and obstructions stay until overwritten.
   */
  companion object {
    var loader: RecordingAdsLoader? = null
    var adPlayer: VideoAdPlayer? = null
    /** The calls made on the last ads manager, and the settings it was initialized with. */
    val calls = mutableListOf<String>()
    var renderingSettings: AdsRenderingSettings? = null
    /** The views registered as friendly obstructions. */
    val obstructions = mutableListOf<View>()
    private val eventListeners = mutableListOf<AdEvent.AdEventListener>()

    /** Answers the pending request with an ads manager that records the calls made on it. */
    fun loaded() {
      calls.clear()
      eventListeners.clear()
      // Like the other fake, it answers false for booleans and null for everything else.
      val manager = Proxy.newProxyInstance(ShadowImaSdkFactory::class.java.classLoader, arrayOf(AdsManager::class.java)) { _, m, args ->
        calls += m.name
        if (m.name == "addAdEventListener") eventListeners += args[0] as AdEvent.AdEventListener
        // init can be called with no arguments, so settings are kept only when there are some.
        if (m.name == "init" && args != null) renderingSettings = args[0] as AdsRenderingSettings
        if (m.returnType == Boolean::class.javaPrimitiveType) false else null
      } as AdsManager
      // The listeners are copied first, so one that removes itself during the call does not break
      // the loop.
      loader!!.loadedListeners.toList().forEach {
        it.onAdsManagerLoaded(object : AdsManagerLoadedEvent {
          override fun getAdsManager() = manager
          override fun getStreamManager() = null
          override fun getUserRequestContext(): Any = Unit
        })
      }
    }

    /**
     * Each type goes to every listener, in the order given.
     */
    fun event(vararg types: AdEvent.AdEventType) = types.forEach { type ->
      eventListeners.toList().forEach {
        it.onAdEvent(object : AdEvent {
          override fun getType() = type
          override fun getAd(): Ad? = null
          override fun getAdData() = emptyMap<String, String>()
        })
      }
    }

    /** An error of the loader (before an ads manager exists). */
    fun loadError(code: AdError.AdErrorCode, message: String = "error") = loader!!.errorListeners.toList().forEach {
      it.onAdError(object : AdErrorEvent {
        // Errors before an ads manager exists are of type LOAD.
        override fun getError() = AdError(AdError.AdErrorType.LOAD, code, message)
        override fun getUserRequestContext(): Any = Unit
      })
    }
  }
}

/**
 * A loader that only records the request, its listeners and release; requestStream returns "" and
 * contentComplete does nothing.
 */
class RecordingAdsLoader(private val settings: ImaSdkSettings) : AdsLoader {
  var request: AdsRequest? = null
  var released = false
  val errorListeners = mutableListOf<AdErrorEvent.AdErrorListener>()
  val loadedListeners = mutableListOf<AdsLoader.AdsLoadedListener>()

  override fun contentComplete() {}
  override fun getSettings() = settings
  override fun requestAds(request: AdsRequest) { this.request = request }
  override fun requestStream(request: StreamRequest) = ""
  override fun addAdsLoadedListener(listener: AdsLoader.AdsLoadedListener) { loadedListeners += listener }
  override fun removeAdsLoadedListener(listener: AdsLoader.AdsLoadedListener) { loadedListeners -= listener }
  override fun addAdErrorListener(listener: AdErrorEvent.AdErrorListener) { errorListeners += listener }
  override fun removeAdErrorListener(listener: AdErrorEvent.AdErrorListener) { errorListeners -= listener }
  override fun release() { released = true }
}

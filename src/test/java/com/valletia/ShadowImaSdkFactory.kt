package com.valletia

import android.content.Context
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.StreamRequest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test shadow for IMA's host part: its ads loader talks to Google's ad server through a web view,
 * so the tests get a loader that records the request and listeners and let the test answer.
 */
@Implements(ImaSdkFactory::class)
class ShadowImaSdkFactory {
  @Implementation
  fun createAdsLoader(context: Context, settings: ImaSdkSettings, container: AdDisplayContainer): AdsLoader =
    RecordingAdsLoader(settings).also { loader = it }

  companion object {
    var loader: RecordingAdsLoader? = null
  }
}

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

package com.valletia

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer

interface AdPlaybackCallbacks : VideoAdPlayer.VideoAdPlayerCallback {
  /**
   * Each default only logs, so implementers override just the events they handle.
   */
  override fun onBuffering(adMediaInfo: AdMediaInfo) {
    DebugLog.i("AdPlayerListener", "onBuffering")
  }

  override fun onContentComplete() {
    DebugLog.i("AdPlayerListener", "onContentComplete")
  }

  override fun onEnded(adMediaInfo: AdMediaInfo) {
    DebugLog.i("AdPlayerListener", "onEnded")
  }

  override fun onError(adMediaInfo: AdMediaInfo) {
    DebugLog.i("AdPlayerListener", "onError")
  }

  override fun onLoaded(adMediaInfo: AdMediaInfo) {
    DebugLog.i("AdPlayerListener", "onLoaded")
  }

  override fun onPause(adMediaInfo: AdMediaInfo) {
    DebugLog.i("AdPlayerListener", "onPause")
  }

  override fun onPlay(adMediaInfo: AdMediaInfo) {
    DebugLog.i("AdPlayerListener", "onPlay")
  }

  override fun onResume(adMediaInfo: AdMediaInfo) {
    DebugLog.i("AdPlayerListener", "onResume")
  }

  /**
   * The volume value is ignored in this default.
   */
  override fun onVolumeChanged(adMediaInfo: AdMediaInfo, volume: Int) {
    DebugLog.i("AdPlayerListener", "onVolumeChanged")
  }
}

/*
 * Gives every IMA video ad player callback a default body that only writes the event name to
 * DebugLog under one shared tag, so an implementer overrides just the events it acts on.
 */
package com.valletia

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer

interface AdPlaybackCallbacks : VideoAdPlayer.VideoAdPlayerCallback {
  override fun onBuffering(adMediaInfo: AdMediaInfo) {
    DebugLog.info("AdPlayerListener", "onBuffering")
  }

  override fun onContentComplete() {
    DebugLog.info("AdPlayerListener", "onContentComplete")
  }

  override fun onEnded(adMediaInfo: AdMediaInfo) {
    DebugLog.info("AdPlayerListener", "onEnded")
  }

  /**
   * An ad error is logged at info level like the other events, with no detail taken from
   * adMediaInfo.
   */
  override fun onError(adMediaInfo: AdMediaInfo) {
    DebugLog.info("AdPlayerListener", "onError")
  }

  override fun onLoaded(adMediaInfo: AdMediaInfo) {
    DebugLog.info("AdPlayerListener", "onLoaded")
  }

  override fun onPause(adMediaInfo: AdMediaInfo) {
    DebugLog.info("AdPlayerListener", "onPause")
  }

  override fun onPlay(adMediaInfo: AdMediaInfo) {
    DebugLog.info("AdPlayerListener", "onPlay")
  }

  override fun onResume(adMediaInfo: AdMediaInfo) {
    DebugLog.info("AdPlayerListener", "onResume")
  }

  /**
   * Only the event name is logged; the volume value is dropped.
   */
  override fun onVolumeChanged(adMediaInfo: AdMediaInfo, volume: Int) {
    DebugLog.info("AdPlayerListener", "onVolumeChanged")
  }
}

/*
 * Lists playback error kinds, each holding a fixed lower-camel string code.
 */
package com.valletia

enum class ErrorType(val code: String) {
  StreamingError("streamingError"),
  AdError("adError"),
  BadUrl("badUrl"),
  VideoNotPlayable("videoNotPlayable"),
  VideoHasProtectedContent("videoHasProtectedContent")
}

package com.valletia

import datasource.HttpSource.ResponseCodeException
import datasource.UrlDataSource.BadUrlException
import playback.PlaybackError

class PlayerErrorResolver(private val error: PlaybackError, private val callback: (url: String, streamDeniedCode: String?, errorCode: String) -> Unit) {

    companion object {
        const val TAG = "PlayerErrorResolver"
    }

    /**
     * Every branch calls the callback exactly once.
     */
    fun resolve() {
        DebugLog.debug(TAG, "handleSourceError ${error}")

        when (val cause = error.cause) {
            is BadUrlException -> callback(cause.toString(), null,  ErrorType.BadUrl.code)
            is ResponseCodeException -> {
                DebugLog.debug(TAG, "headers: ${cause.headers}")
                val streamErrorCode = cause.getStreamDeniedCode()
                DebugLog.debug(TAG, "streamErrorCode: $streamErrorCode")
                // Only a header value of "5200" counts as protected content. Any other value, or a
                // missing header, counts as not playable.
                val errorCode = if("5200" == cause.getStreamDeniedCode()) {
                    ErrorType.VideoHasProtectedContent.code
                } else {
                    ErrorType.VideoNotPlayable.code
                }
                // A null response message is sent as an empty string.
                callback(cause.responseMessage ?: "", streamErrorCode, errorCode)
            }
            else -> callback(cause.toString(), null, ErrorType.StreamingError.code)
        }
    }

    /**
     * Returns the first value of the header, or null when the header is absent.
     */
    private fun ResponseCodeException.getStreamDeniedCode() = headers["X-Mnd-Stream-Denied-Code"]?.first()
}

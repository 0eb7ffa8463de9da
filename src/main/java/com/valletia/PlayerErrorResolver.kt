/*
 * Maps a playback failure to a message, an optional stream-denied code and an error-type code,
 * passing them to the callback once per resolve call. The branch is chosen by the exception's
 * cause: a cleartext refusal, an HTTP response-code failure, or anything else.
 */
package com.valletia

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource.CleartextNotPermittedException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException

class PlayerErrorResolver(private val error: PlaybackException, private val callback: (message: String, streamDeniedCode: String?, errorCode: String) -> Unit) {

    companion object {
        const val TAG = "PlayerErrorResolver"
    }

    fun resolve() {
        DebugLog.debug(TAG, "handleSourceError ${error}")

        // A null cause falls to the else branch, where toString on null gives the text "null" as
        // the message.
        when (val cause = error.cause) {
            is CleartextNotPermittedException -> callback(cause.toString(), null,  ErrorType.BadUrl.code)
            is InvalidResponseCodeException -> {
                DebugLog.debug(TAG, "headers: ${cause.headerFields}")
                // The first value of the stream-denied response header, or null when the header is
                // absent.
                val streamErrorCode = cause.getStreamDeniedCode()
                DebugLog.debug(TAG, "streamErrorCode: $streamErrorCode")
                // Only the exact value 5200 selects protected content; a missing header or any
                // other value gives not playable.
                val errorCode = if("5200" == cause.getStreamDeniedCode()) {
                    ErrorType.VideoHasProtectedContent.code
                } else {
                    ErrorType.VideoNotPlayable.code
                }
                // The message falls back to empty when the response has none.
                callback(cause.responseMessage ?: "", streamErrorCode, errorCode)
            }
            else -> callback(cause.toString(), null, ErrorType.StreamingError.code)
        }
    }

    private fun InvalidResponseCodeException.getStreamDeniedCode() = headerFields["X-Mnd-Stream-Denied-Code"]?.first()
}

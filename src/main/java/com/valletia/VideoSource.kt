/*
 * Parses a video URL and an optional subtitle URL; the MIME type is HLS or DASH when a player
 * marker appears in the URL, otherwise null.
 */
package com.valletia

import android.net.Uri

class VideoSource(
    videoUri: String,
    subtitleUrl: String?,
) {
    val uri: Uri = Uri.parse(videoUri)

    val mimeType: String? = when {
        videoUri.contains("player=m3u8") -> "application/x-mpegURL"
        videoUri.contains("player=dash") -> "application/dash+xml"
        else -> null
    }

    val subtitleUri: Uri? = subtitleUrl?.let { Uri.parse(it) }
}

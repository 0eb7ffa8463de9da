package brid.player

/**
 * Enum class representing reasons for player changes.
 *
 * @property REASON_VIDEO_DURATION_EXCEEDED Video duration was exceeded.
 * @property REASON_VIDEO_PREVIOUS_CALLED Player requires to go back to the previous video.
 * @property REASON_RENDITION_CHANGED Player requires a specific rendition version.
 * @property REASON_PLAYLIST_VIDEO_CALLED A video from the playlist was requested.
 * @property REASON_VIDEO_NEXT_CALLED Player requires to go to the next video.
 */
enum class ChangeReason {
    /**
     * Code may depend on ordinal, so new values are best added at the end rather than reordered.
     */
    REASON_VIDEO_DURATION_EXCEEDED,
    REASON_VIDEO_PREVIOUS_CALLED,
    REASON_RENDITION_CHANGED,
    REASON_PLAYLIST_VIDEO_CALLED,
    REASON_VIDEO_NEXT_CALLED
}

/*
 * Immutable holder of player id, FetchData callback, video id and optional token.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
data class GetPlaylistConfig(
        val playerId: Int,
        val callback: FetchData,
        val videoID: Int,
        val token: String?
)

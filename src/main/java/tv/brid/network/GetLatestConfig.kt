/*
 * Player id and FetchData callback that GetLatest reads for its request.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
data class GetLatestConfig(
        val playerId: Int,
        val callback: FetchData
)

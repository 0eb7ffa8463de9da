/*
 * Input to GetVideo; its token reaches FetchData.onResult as the tag.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
data class GetVideoConfig(
        val playerId: Int, val callback: FetchData, val videoID: Int,
        val token: String?
)

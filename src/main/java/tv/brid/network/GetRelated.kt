/*
 * Calls getVideo for a player's video id and passes the reply to the callback typed as related,
 * without a token, unlike GetVideo.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetRelated(
        private val playerId: Int?,
        private val callback: FetchData?,
        private val videoId: Int
) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            // A null playerId becomes 0; a null callback throws at !!.
            getVideo(playerId ?: 0, videoId).enqueue(
                    ResponseCallback(
                            callback!!,
                            ResponseCallback.ResponseType.related()
                    )
            )
        }
    }

}

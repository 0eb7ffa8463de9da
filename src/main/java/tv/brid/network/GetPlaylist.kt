/*
 * Fetches one playlist of a player via getPlaylist and passes the reply, typed playlist, to the
 * callback through ResponseCallback.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetPlaylist(
        private val playerId: Int?,
        private val playlistId: Int,
        private val callback: FetchData?
) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            // A null playerId becomes 0; a null callback makes !! throw, so nothing is enqueued.
            getPlaylist(playerId ?: 0, playlistId).enqueue(
                    ResponseCallback(
                            callback!!,
                            ResponseCallback.ResponseType.playlist()
                    )
            )
        }
    }

}

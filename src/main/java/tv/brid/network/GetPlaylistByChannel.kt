/*
 * Requests a channel's playlist for a player with getPlaylistByChannel, using fixed arguments 1
 * and 25, and reports it to the callback typed as channel.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetPlaylistByChannel(
        private val playerId: Int?,
        val callback: FetchData?,
        private val channelID: Int
) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            // A null playerId becomes 0; the callback must be set, since !! throws before enqueue.
            getPlaylistByChannel(
                    playerId ?: 0,
                    channelID,
                    1,
                    25
            ).enqueue(
                    ResponseCallback(
                            callback!!,
                            ResponseCallback.ResponseType.channel()
                    )
            )
        }
    }

}

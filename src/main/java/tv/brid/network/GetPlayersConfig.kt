/*
 * Sends getPlayer for one player id and hands the reply, typed as players, to the callback through
 * ResponseCallback.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetPlayersConfig(
        private val playerId: Int?,
        private val callback: FetchData?
) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            // A null playerId is sent as 0; a null callback makes !! throw before anything is
            // enqueued.
            getPlayer(playerId ?: 0).enqueue(
                    ResponseCallback(
                            callback!!,
                            ResponseCallback.ResponseType.players()
                    )
            )
        }
    }
}

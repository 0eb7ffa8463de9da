/*
 * Requests a page of a playlist via getPlaylistPagination and reports it to the callback typed as
 * playlist, the same type GetPlaylist uses.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetPlaylistPagination(
        private val playerId: Int?,
        private val playlistId: Int,
        private val page: Int?,
        private val items: Int?,
        private val callback: FetchData?
) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            // A null playerId becomes 0, while page and items go through as given, even when null;
            // a null callback throws at !!.
            getPlaylistPagination(
                    playerId ?: 0,
                    playlistId,
                    page,
                    items
            ).enqueue(
                    ResponseCallback(
                            callback!!,
                            ResponseCallback.ResponseType.playlist()
                    )
            )
        }
    }

}

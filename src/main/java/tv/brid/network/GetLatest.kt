/*
 * Requests the latest items for the configured player via getLatest with fixed arguments 1 and 25,
 * and sends the reply, typed latest, to the config's FetchData through ResponseCallback.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetLatest(
        private val getLatestConfig: GetLatestConfig
) : NetworkRequest {

    /**
     * Mutable, so another container can be set before call() runs.
     */
    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            getLatest(
                    getLatestConfig.playerId,
                    1,
                    25
            ).enqueue(
                    ResponseCallback(
                            getLatestConfig.callback,
                            ResponseCallback.ResponseType.latest()
                    )
            )
        }
    }

}
